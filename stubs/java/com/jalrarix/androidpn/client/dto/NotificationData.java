// Stand-in for the androidpn push client's notification payload (its server commands devices): the
// uri holds the JSON that APNActivity routes on.
package com.jalrarix.androidpn.client.dto;

import java.io.Serializable;

public class NotificationData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
