package backend;

import backend.StubServer.Request;

/** The good police area's endpoints (see Endpoints for the style and the shared ones). */
final class PoliceEndpoints {

	static void register() {
	}
}
