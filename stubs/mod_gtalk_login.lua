-- Stand-in for Google Talk's login: lets a client log in with its full address, user@host.
local nodeprep = require "util.encodings".stringprep.nodeprep;

module:hook("stream-features", function(event)
	local sasl_handler = event.origin.sasl_handler;
	if sasl_handler then
		sasl_handler.profile.nodeprep = function(username)
			return nodeprep(username:match("^[^@]*"));
		end;
	end
end, -1);
