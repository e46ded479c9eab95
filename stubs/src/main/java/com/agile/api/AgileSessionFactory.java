// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

import java.util.Map;

/** Signs in to the in-process server; the URL is recorded, never dialled. */
public class AgileSessionFactory {
	public static final Integer USERNAME = 1;
	public static final Integer PASSWORD = 2;
	public static final Integer URL = 3;

	public static IAgileSession createSessionEx(Map<?, ?> params) throws APIException {
		return Server.get().signIn((String) params.get(USERNAME), (String) params.get(PASSWORD), (String) params.get(URL));
	}
}
