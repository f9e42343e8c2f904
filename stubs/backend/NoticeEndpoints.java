package backend;

import backend.StubServer.Request;

/** The notices area's endpoints (see Endpoints for the style and the shared ones). */
final class NoticeEndpoints {

	static void register() {
	}
}
