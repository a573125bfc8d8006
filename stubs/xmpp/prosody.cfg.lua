-- Prosody (Debian package "prosody") as the XMPP server of the push (the app names an Openfire server).
-- Started by the push API stand-in (stubs/server/stubserver/PushApi.java) with STUB_IP and STUB_XMPP_DIR in its
-- environment: it listens on STUB_IP:8088 for the domain openfire-server.example, where the app's Smack 3.2.1 logs in
-- over a plain socket with SASL PLAIN (resource Smack). Accounts are made by in-band registration and kept in memory.
run_as_root = true
data_path = ENV_STUB_XMPP_DIR
certificates = ENV_STUB_XMPP_DIR
log = { info = ENV_STUB_XMPP_DIR .. "/prosody.log" }

interfaces = { ENV_STUB_IP }
c2s_ports = { 8088 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "memory"
allow_registration = true

modules_enabled = { "roster", "saslauth", "disco", "ping", "register" }
modules_disabled = { "s2s", "s2s_auth_certs", "offline" }

VirtualHost "openfire-server.example"
