// Package fabricvpn is a UDP tunnel core.
package fabricvpn

import (
	"encoding/json"
	"net"
	"sync/atomic"
	"syscall"
	"time"
)

// SocketProtector keeps a socket out of the VPN.
type SocketProtector interface {
	Protect(fd int64) bool
}

// Manager runs one UDP tunnel.
type Manager struct {
	protector SocketProtector
	server    string
	conn      atomic.Pointer[net.UDPConn]
}

// NewManager returns a stopped manager.
func NewManager() *Manager { return &Manager{} }

// SetSocketProtector sets who protects new sockets.
func (m *Manager) SetSocketProtector(protector SocketProtector) { m.protector = protector }

// Start reads {"server":"host:port"} and connects to it.
func (m *Manager) Start(cfgJSON string) error {
	var cfg struct{ Server string }
	if err := json.Unmarshal([]byte(cfgJSON), &cfg); err != nil {
		return err
	}
	m.server = cfg.Server
	return m.dial()
}

// Reconnect replaces the socket.
func (m *Manager) Reconnect() error {
	if m.conn.Load() == nil {
		return net.ErrClosed
	}
	return m.dial()
}

func (m *Manager) dial() error {
	d := net.Dialer{Control: func(_, _ string, c syscall.RawConn) (err error) {
		c.Control(func(fd uintptr) {
			if m.protector != nil && !m.protector.Protect(int64(fd)) {
				err = syscall.EPERM
			}
		})
		return
	}}
	c, err := d.Dial("udp", m.server)
	u, _ := c.(*net.UDPConn)
	m.swap(u)
	return err
}

func (m *Manager) swap(c *net.UDPConn) {
	if old := m.conn.Swap(c); old != nil {
		old.Close()
	}
}

// SendPacket sends one datagram.
func (m *Manager) SendPacket(packet []byte) error {
	c := m.conn.Load()
	if c == nil {
		return net.ErrClosed
	}
	_, err := c.Write(packet)
	return err
}

// ReceivePacket waits timeout ms for a datagram, or nil.
func (m *Manager) ReceivePacket(timeout int64) ([]byte, error) {
	deadline := time.Now().Add(time.Duration(timeout * 1e6))
	b := make([]byte, 65535)
	for {
		c := m.conn.Load()
		if c == nil {
			return nil, net.ErrClosed
		}
		c.SetReadDeadline(deadline)
		n, err := c.Read(b)
		if e, ok := err.(net.Error); ok && e.Timeout() {
			return nil, nil
		}
		if err == nil || c == m.conn.Load() { // else reconnected
			return b[:n], err
		}
	}
}

// SnapshotJSON reports running and server.
func (m *Manager) SnapshotJSON() string {
	b, _ := json.Marshal(map[string]any{"running": m.conn.Load() != nil, "server": m.server})
	return string(b)
}

// Stop closes the socket.
func (m *Manager) Stop() { m.swap(nil) }
