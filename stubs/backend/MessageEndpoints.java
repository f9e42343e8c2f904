package backend;

import backend.StubServer.Request;

/** The message centre and unread counts area's endpoints (see Endpoints for the style and the shared ones). */
final class MessageEndpoints {

	static void register() {
	}
}
