-- Stand-in for Google Talk's server (talk.google.com): settings for Debian's prosody, started by stubs/xmpp-server.
-- Plain login without TLS, as Smack 3.2.1 refuses a self-signed certificate; accounts and logs go to target/prosody.
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
data_path = ENV_PWD .. "/target/prosody"
pidfile = ENV_PWD .. "/target/prosody/prosody.pid"
log = { info = ENV_PWD .. "/target/prosody/prosody.log" }
certificates = ENV_PWD .. "/target/prosody"
plugin_paths = { ENV_PWD .. "/stubs" }
modules_enabled = { "roster", "saslauth", "gtalk_login" }
VirtualHost "gmail.com"
VirtualHost "appspot.com"
