/*
 * Drives the app under Robolectric the way the system would. Robolectric only queues started
 * service intents, so run feeds them one by one into a single AutoLoginService built from the
 * first of them. It drains the main looper between commands, so broadcasts the service sends are
 * delivered and can start it again. The EULA helpers move MainActivity and EulaActivity through
 * their lifecycles in device order and carry the EULA result back by hand. Each host keeps its own
 * controller and start ids, so a test that needs a fresh service creates a new host.
 */
package com.dorvovex.autologin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the host's part: Robolectric records started services rather than running them, so this
 * hands each started service intent to the one AutoLoginService and idles the main looper.
 */
final class AppHost {
	/**
	 * Stays null until run meets the first started service intent, so service() and controller()
	 * need such a run first.
	 */
	private ServiceController<AutoLoginService> controller;
	/**
	 * Incremented before each command, so the start ids go 1, 2, 3 as a running service would see
	 * them.
	 */
	private int startId;
	/**
	 * Set by openEula and read by closeEula, so closeEula needs an earlier openEula on the same
	 * host.
	 */
	private ShadowActivity.IntentForResult eulaRequest;

	/** Runs the main looper and every started service intent until nothing is left to do. */
	AppHost run() {
		// Idling first lets broadcasts already queued reach AutoLoginReceiver and become started
		// service intents before the loop looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (controller == null) {
				// create runs only for the first intent; later intents reuse the same instance,
				// like a service that keeps running.
				controller = Robolectric.buildService(AutoLoginService.class, intent).create();
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			// Broadcasts sent during this command are delivered here, and any service starts they
			// cause are picked up by the next iteration.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return this;
	}

	/** Starts MainActivity on a fresh install and returns it behind the EULA screen it opened. */
	ActivityController<MainActivity> launch() {
		final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets whatever the activity sent during setup reach the service before the controller is
		// returned.
		run();
		return main;
	}

	/** Opens the EULA screen that main asked for, with main paused and stopped behind it. */
	ActivityController<EulaActivity> openEula(final ActivityController<MainActivity> main) {
		eulaRequest = shadowOf(main.get()).getNextStartedActivityForResult();
		// Main is paused and stopped before the EULA screen is built, in the order a device uses
		// when one activity covers another.
		main.pause().stop();
		return Robolectric.buildActivity(EulaActivity.class, eulaRequest.intent).setup();
	}

	/** Closes the EULA screen, hands its result to main and brings main back unless it finished. */
	void closeEula(final ActivityController<MainActivity> main, final ActivityController<EulaActivity> eula) {
		// The result code is whatever EulaActivity set before closing, for example on accept,
		// decline or back; no data intent is passed.
		shadowOf(main.get()).receiveResult(eulaRequest.intent, shadowOf(eula.get()).getResultCode(), null);
		eula.pause().stop().destroy();
		// An activity that finished while handling the result is not brought back; FirstStartTest
		// checks that state after a decline or a back press.
		if (!main.get().isFinishing()) {
			main.restart().start().resume();
		}
		run();
	}

	/** A first start through the EULA screen's accept button, ending on the main screen. */
	ActivityController<MainActivity> launchAccepted() {
		final ActivityController<MainActivity> main = launch();
		final ActivityController<EulaActivity> eula = openEula(main);
		eula.get().findViewById(R.id.eula_dialog_accept_button).performClick();
		closeEula(main, eula);
		return main;
	}

	/** The running service, created by the first started intent. */
	AutoLoginService service() {
		return controller.get();
	}

	ServiceController<AutoLoginService> controller() {
		return controller;
	}
}
