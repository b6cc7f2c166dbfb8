/*
 * Stand-in for BeeFramework's BeeQuery (served by no registry): an AQuery that sends the models'
 * relative paths to the app's server, ServerConfig.WEB_URL.
 */
package com.BeeFramework.model;

import android.content.Context;

import com.external.androidquery.AQuery;
import com.talralio.bubudao.config.ServerConfig;

public class BeeQuery extends AQuery {
	public BeeQuery(Context context) {
		super(context);
	}

	@Override
	protected String absolute(String url) {
		return url.startsWith("http") ? url : ServerConfig.WEB_URL + url;
	}
}
