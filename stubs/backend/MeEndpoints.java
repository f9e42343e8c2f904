package backend;

import backend.StubServer.Request;

/** The me pages area's endpoints (see Endpoints for the style and the shared ones). */
final class MeEndpoints {

	static void register() {
	}
}
