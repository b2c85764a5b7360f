#!/bin/bash
# Builds target/libgojni.so with gobind.
set -e
g=target/gobind
go run golang.org/x/mobile/cmd/gobind@v0.0.0-20261011034528-197770444867 \
  -javapkg=su.obdavio.rapvpn.fabric -outdir=$g ./fabricvpn
for f in $g/src/gobind/*_android.[cg]*; do mv $f ${f/_android/_jni}; done
j=$(dirname $(readlink -f $(which javac)))/..
l=$(echo /usr/lib/*/android)
export CGO_LDFLAGS="-L$l -Wl,-rpath,$l" CGO_CFLAGS="-D__GOBIND_ANDROID__ -I$j/include -I$j/include/linux -I/usr/include/android -Wno-incompatible-pointer-types"
go build -buildmode=c-shared -o target/libgojni.so ./$g/src/gobind
