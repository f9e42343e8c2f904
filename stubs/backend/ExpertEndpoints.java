package backend;

import backend.StubServer.Request;

/** The experts, talks and consultations area's endpoints (see Endpoints for the style and the shared ones). */
final class ExpertEndpoints {

	static void register() {
	}
}
