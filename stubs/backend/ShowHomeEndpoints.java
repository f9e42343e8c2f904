package backend;

import backend.StubServer.Request;

/** The show-home area's endpoints (see Endpoints for the style and the shared ones). */
final class ShowHomeEndpoints {

	static void register() {
	}
}
