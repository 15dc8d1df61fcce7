/*
 * Scrolls the given ScrollView to vertical offset infoScrollY and horizontal offset 0. The offset
 * is read when the runnable runs, not when it is built, so changes made in between are honoured.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	
	final Audio50548 audio;
	final ScrollView view;
	
	ScrollToPositionRunnable2(Audio50548 audio, ScrollView view) {
		super();
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, audio.infoScrollY);
	}

}
