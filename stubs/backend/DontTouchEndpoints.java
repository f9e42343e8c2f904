package backend;

import backend.StubServer.Request;

/** The dating ("don't touch") area's endpoints (see Endpoints for the style and the shared ones). */
final class DontTouchEndpoints {

	static void register() {
	}
}
