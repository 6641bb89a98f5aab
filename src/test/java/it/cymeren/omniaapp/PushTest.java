/*
 * Follows a push from its broadcast to the activity detail screen, and checks that the main screen
 * sends the registration id to the server. The message is broadcast to the app's own package so
 * the manifest receiver handles it. The resulting notification's content intent starts
 * DettaglioAttivitaFragmentActivity with an eid extra, and that screen loads the event from the
 * server or shows the push-load error dialog. apertaELasciata holds back AsyncTask work until the
 * activity is stopped, so results arrive while the screen is in the background. The push-id tests
 * count updatePushId requests for each community token.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import it.cymeren.api.RESTApi;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.Progress;
import it.cymeren.gcm.ClientUtilities;
import it.cymeren.omniaapp.fragment.AttivitaDettaglioFragment;
import it.cymeren.omniaapp.model.Event;
import it.cymeren.omniaapp.model.Events;
import it.cymeren.omniaapp.model.Info;

/**
 * Notifica push di un'attivita' e registrazione del push id presso il server.
 */
public class PushTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void laNotificaPushApreLAttivitaCaricataDalServer() throws Exception {
		entra("YOUR_DEFAULT_ACCESS_TOKEN");
		// The push refers to the first event in today's list; eid reads its identifier by
		// reflection.
		Event acquagym = ((Events) RESTApi.getEvents(LocalDate.now().toString()).getEntity()).getItems().get(0);

		// il messaggio GCM come lo consegna il servizio push al receiver del manifest
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("collapse_key", "attivita").putExtra("message", "Nuova attività")
				.putExtra("tickerText", "Acquagym alle 10:30").putExtra("extra", eid(acquagym)));
		// Idling the main looper lets the receiver run and post the notification before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();

		// The notification is looked up by the fixed id it is posted under; any other id returns
		// null and fails the next assertion.
		Notification notifica = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(81522);
		assertNotNull(notifica);
		assertEquals("Nuova attività", shadowOf(notifica).getContentTitle().toString());
		assertEquals("Acquagym alle 10:30", shadowOf(notifica).getContentText().toString());

		// Sending the content intent stands for the user's tap; the activity it starts is then
		// launched for real.
		notifica.contentIntent.send();
		Intent tocco = avviata(DettaglioAttivitaFragmentActivity.class);
		final DettaglioAttivitaFragmentActivity dettaglio = avvia(DettaglioAttivitaFragmentActivity.class, tocco);
		attendi(() -> dettaglio.getSupportFragmentManager().findFragmentByTag(AttivitaDettaglioFragment.class.getName()) != null
				&& dettaglio.findViewById(R.id.textViewTitoloAttivita) != null);
		assertEquals("ACQUAGYM", testo(dettaglio, R.id.textViewTitoloAttivita));
		assertEquals("10:30", testo(dettaglio, R.id.textViewOrario));
	}

	@Test
	public void lasciataLaSchermataPrimaDellaRispostaLAttivitaOLErroreSiVedonoAlRitorno() throws Exception {
		entra("YOUR_DEFAULT_ACCESS_TOKEN");
		Event acquagym = ((Events) RESTApi.getEvents(LocalDate.now().toString()).getEntity()).getItems().get(0);
		ActivityController<DettaglioAttivitaFragmentActivity> controller = apertaELasciata(eid(acquagym));
		final DettaglioAttivitaFragmentActivity dettaglio = controller.get();
		attendi(() -> dettaglio.getSupportFragmentManager().findFragmentByTag(AttivitaDettaglioFragment.class.getName()) != null);
		// Restarting and resuming bring the activity back: the result that arrived while it was
		// stopped must be on screen and the Progress dialog gone.
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ACQUAGYM", testo(dettaglio, R.id.textViewTitoloAttivita));
		assertFalse(aperto(dettaglio, Progress.class.getName()));

		// An eid the server does not know leads to the error dialog instead. It is added while the
		// activity is stopped and must be showing after resume.
		ActivityController<DettaglioAttivitaFragmentActivity> sconosciuta = apertaELasciata("9999");
		attendi(() -> sconosciuta.get().getSupportFragmentManager().findFragmentByTag(OneButtonDialog.class.getName()) != null);
		sconosciuta.restart().resume();
		attendi(() -> erroreMostrato(sconosciuta.get()));
	}

	@Test
	public void pushDiUnAttivitaSconosciutaOSenzaAttivitaMostraErrore() throws Exception {
		entra("YOUR_DEFAULT_ACCESS_TOKEN");
		final DettaglioAttivitaFragmentActivity sconosciuta = avvia(DettaglioAttivitaFragmentActivity.class,
				new Intent(app, DettaglioAttivitaFragmentActivity.class).putExtra("eid", "9999"));
		attendi(() -> erroreMostrato(sconosciuta));
		// A failed load adds no detail fragment.
		assertEquals(null, sconosciuta.getSupportFragmentManager().findFragmentByTag(AttivitaDettaglioFragment.class.getName()));

		final DettaglioAttivitaFragmentActivity senzaEid = avvia(DettaglioAttivitaFragmentActivity.class,
				new Intent(app, DettaglioAttivitaFragmentActivity.class));
		attendi(() -> erroreMostrato(senzaEid));
	}

	@Test
	public void nellaSchermataPrincipaleIlPushIdVaAlServer() throws Exception {
		apriMain("YOUR_DEFAULT_ACCESS_TOKEN");
		attendi(() -> server.getPushId("mario@example.com") != null);
		// The id the server received must equal the one stored in the GCM preferences.
		assertEquals(ClientUtilities.getGCMPreferences(app).getString(ClientUtilities.PROPERTY_REG_ID, ""),
				server.getPushId("mario@example.com"));
	}

	@Test
	public void ilPushIdSiRimandaSoloSeCambiaLaComunita() throws Exception {
		apriMain("YOUR_DEFAULT_ACCESS_TOKEN");
		// Waiting for both the stored push token and the first getEvents call ensures that the
		// serial task queue has passed the push-id step.
		attendi(() -> "YOUR_DEFAULT_ACCESS_TOKEN".equals(tokenDelPush()) && server.getRichieste("/api/events/getEvents") == 1);
		String pushId = server.getPushId("mario@example.com");

		// di nuovo nella stessa comunita': i task in serie arrivano alle attivita' solo dopo il controllo del push id
		apriMain("YOUR_DEFAULT_ACCESS_TOKEN");
		// In the same community, a second getEvents call means the push-id check has already run,
		// so a count still at 1 proves nothing was resent.
		attendi(() -> server.getRichieste("/api/events/getEvents") == 2);
		assertEquals(1, server.getRichieste("/api/tokenUsers/updatePushId"));

		apriMain("VILLAGE_LUNA_TOKEN");
		attendi(() -> "VILLAGE_LUNA_TOKEN".equals(tokenDelPush()));
		// Changing community sends the id again, making two calls, and the id itself stays the
		// same.
		assertEquals(2, server.getRichieste("/api/tokenUsers/updatePushId"));
		assertEquals(pushId, server.getPushId("mario@example.com"));
	}

	/** mario entra nella comunita' del token; ritorna le sue informazioni (salvate come fa il login). */
	private static Info entra(String token) {
		tokenDellaComunita(token);
		return mario();
	}

	private static MainFragmentActivity apriMain(String token) {
		return apriHome(entra(token), false);
	}

	private String tokenDelPush() {
		// The empty default means no community has been recorded for the push yet, so the equality
		// checks stay false until the first send.
		return preferenze().get(String.class, app.getString(R.string.push_village_token), "");
	}

	/** Il dettaglio del push aperto con l'eid; i task in background partono dopo che l'utente e' passato a un'altra app. */
	private ActivityController<DettaglioAttivitaFragmentActivity> apertaELasciata(String eid) {
		ActivityController<DettaglioAttivitaFragmentActivity> controller = Robolectric.buildActivity(DettaglioAttivitaFragmentActivity.class,
				new Intent(app, DettaglioAttivitaFragmentActivity.class).putExtra("eid", eid));
		// The list is synchronized because the executor override adds to it from whatever thread
		// starts a task.
		List<Runnable> inAttesa = Collections.synchronizedList(new ArrayList<Runnable>());
		// While the override is set, AsyncTasks started during the lifecycle below are only
		// collected, not run.
		ShadowPausedAsyncTask.overrideExecutor(inAttesa::add);
		// Takes the activity through its whole lifecycle to stopped, saving instance state, as
		// when the user switches to another app.
		controller.create().start().postCreate(null).resume().visible().pause().saveInstanceState(new Bundle()).stop();
		// The default executor is restored before the collected tasks go to the real thread pool,
		// so they finish while the activity is stopped.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : inAttesa) AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		return controller;
	}

	/** E' aperto il dialog d'errore del caricamento del push. */
	private boolean erroreMostrato(DettaglioAttivitaFragmentActivity activity) {
		// Looks for a showing OneButtonDialog whose title is the push-load error and then requires
		// the matching message; one-button dialogs with other titles are skipped.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof OneButtonDialog && ((OneButtonDialog) fragment).getDialog() != null
					&& ((OneButtonDialog) fragment).getDialog().isShowing()) {
				ShadowAlertDialog dialog = shadowOf((AlertDialog) ((OneButtonDialog) fragment).getDialog());
				if (app.getString(R.string.dialog_load_push_error_title).equals(String.valueOf(dialog.getTitle())))
					return app.getString(R.string.dialog_load_push_error_message).equals(String.valueOf(dialog.getMessage()));
			}
		return false;
	}

	private static String eid(Event event) throws Exception {
		// eid is a private field of Event, so it is read by reflection.
		Field eid = Event.class.getDeclaredField("eid");
		eid.setAccessible(true);
		return (String) eid.get(event);
	}
}
