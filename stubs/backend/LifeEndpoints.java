package backend;

import backend.StubServer.Request;

/** The life express and orders area's endpoints (see Endpoints for the style and the shared ones). */
final class LifeEndpoints {

	static void register() {
	}
}
