/*
 * Relays the platform's exit-install event to the caller's LGExitInstallCallback, dropping it when
 * no callback was given.
 */
package com.ss.union.sdk.ad.adapter;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;

class ExitInstallListenerImpl implements ExitInstallListener
{
	final AdManagerImpl adManager;
	final LGExitInstallCallback callback;

	ExitInstallListenerImpl(AdManagerImpl adManager, LGExitInstallCallback callback)
	{
		this.adManager = adManager;
		this.callback = callback;
	}

	@Override
	public void onExitInstall()
	{
		// A null callback is allowed; the event is then ignored.
		if (callback != null)
		{
			callback.onExitInstall();
		}
	}
}
