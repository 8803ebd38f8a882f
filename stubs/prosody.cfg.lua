-- Stand-in for Google Talk's server: prosody's settings, for stubs/xmpp-server.
-- No TLS, as Smack 3.2.1 refuses a self-signed certificate.
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
data_path = ENV_PWD .. "/target/prosody"
certificates = "."
plugin_paths = { ENV_PWD .. "/stubs" }
modules_enabled = { "roster", "saslauth", "gtalk_login" }
VirtualHost "gmail.com"
VirtualHost "appspot.com"
