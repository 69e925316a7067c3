/*
 * Active only under the "dev" profile, it answers every GET that no more specific mapping claims
 * by redirecting the browser to the same path on the dev server, carrying the query string along.
 */
package de.norbelor.toolbox2.contoller;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Controller to redirect all requests to the Toolbox dev server.
 */
@Profile("dev")
@Controller
public class DevRedirectController {

	public static final String TOOLBOX_DEV_SERVER = "http://localhost:4200/";

	@GetMapping(value = {"/", "/**"})
	public RedirectView toolBox(HttpServletRequest request) {

		String requestUri = request.getRequestURI();
		String relativePath =
			requestUri.startsWith("/")
			? requestUri.substring(1)
			: requestUri;

		// The leading slash is stripped first so that it does not double the slash that ends the
		// base address. For example, "/settings?tab=2" becomes the base followed by
		// "settings?tab=2".
		String target = TOOLBOX_DEV_SERVER + relativePath;

		String query = request.getQueryString();
		if (query != null && !query.isBlank()) {
			target += "?" + query;
		}

		// A request for "/" leaves an empty relative path, and this replaces whatever target was
		// built with the bare base address.
		if (relativePath.isEmpty()) {
			target = TOOLBOX_DEV_SERVER;
		}

		return new RedirectView(target);
	}
}
