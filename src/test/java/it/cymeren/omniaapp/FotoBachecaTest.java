/*
 * Tests drive the bacheca photo flow end to end under Robolectric. A click on the add-photo view
 * opens a chooser dialog, and the chosen item starts a camera or gallery activity for result. The
 * test then feeds back a result, with the image written to disk through ImageIO. A fake media
 * store provider, registered at MediaStore.AUTHORITY, maps numeric ids to file paths so a content
 * URI can be turned back into a file. The @Before method clears its static list and registers it
 * again, so ids restart for each test. Each test waits until the newest row of the board shows the
 * published photo, then checks its size.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import it.cymeren.utility.Costanti;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pubblicare una foto dalla fotocamera o dalla galleria: ridotta, caricata con la percentuale e mostrata in bacheca.
 */
public class FotoBachecaTest extends BachecaAppTest {

	/**
	 * Il MediaStore del telefono: le immagini registrate, ciascuna con il suo file (colonna DATA). Registra anche il
	 * file d'uscita della fotocamera (scan_file), come fa Android per le app con targetSdk < 30 che passano un file://.
	 */
	public static class MediaStoreFinto extends ContentProvider {
		/**
		 * Static and shared by the provider and the test. The position of a path is the id in its
		 * content URI, so entries are only ever appended during a test and cleared in setup.
		 */
		static final List<String> file = new ArrayList<>();
		static Uri aggiungi(String percorso) {
			file.add(percorso);
			// The id is the index just filled, size minus one: the first path added gets id 0 and
			// the second id 1.
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.size() - 1);
		}
		/**
		 * The method name and extras are ignored. Every call registers the given path and answers
		 * with its new URI under EXTRA_STREAM.
		 */
		@Override public Bundle call(String metodo, String percorso, Bundle extras) {
			Bundle risposta = new Bundle();
			risposta.putParcelable(Intent.EXTRA_STREAM, aggiungi(percorso));
			return risposta;
		}
		/**
		 * Projection, selection and sort are ignored. It returns one row with the DATA column for
		 * the id parsed from the URI. An id never registered makes the list lookup throw
		 * IndexOutOfBoundsException.
		 */
		@Override public Cursor query(Uri uri, String[] colonne, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { file.get((int) ContentUris.parseId(uri)) });
			return cursor;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/*"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Makes the package manager resolve ACTION_IMAGE_CAPTURE to a camera activity. It then clears
	 * the static path list before registering the provider, so each test starts with no images and
	 * ids from 0.
	 */
	@Before
	public void telefonoConFotocameraEGalleria() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		MediaStoreFinto.file.clear();
		Robolectric.buildContentProvider(MediaStoreFinto.class).create(MediaStore.AUTHORITY);
	}

	@Test
	public void pubblicaUnaFotoScattataConLaFotocamera() throws Exception {
		apriBacheca();
		AlertDialog scelta = sceltaFoto();
		assertEquals("Aggiungi una foto", shadowOf(scelta).getTitle());
		assertEquals(Arrays.asList("Scatta una foto", "Scegli dalla galleria", "Annulla"), Arrays.asList(shadowOf(scelta).getItems()));
		// Item 0 is "Scatta una foto", which must start the capture intent with the camera request
		// code.
		shadowOf(scelta).clickOnItem(0);
		IntentForResult scatto = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, scatto.intent.getAction());
		assertEquals(Costanti.INTENT_REQUEST_DEVICE_CAMERA, scatto.requestCode);
		// The EXTRA_OUTPUT URI is resolved through the fake store back to a path, which must be
		// the activity's CURRENT_PHOTO file.
		File file = new File(fileDi(scatto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		assertEquals(MainFragmentActivity.CURRENT_PHOTO, file.getPath());

		// While the photo choice is still pending, tapping the status view shows a wait toast
		// instead of opening the text dialog.
		main.findViewById(R.id.aggiungiStato).performClick();
		assertEquals("Attendi la fine del caricamento in corso", ShadowToast.getTextOfLatestToast());

		// The 1280x1280 file is written only after the intent was started, as a camera would do
		// once the shot is taken. The published bitmap is expected at 640x640.
		immagine(file, 1280, 1280, "jpg");
		shadowOf(main).receiveResult(scatto.intent, Activity.RESULT_OK, null);
		Bitmap pubblicata = nuovaFotoInCima();
		assertEquals(640, pubblicata.getWidth());
		assertEquals(640, pubblicata.getHeight());
		// Once the upload ends, the progress label reads 100% and its container is GONE.
		assertEquals("100%", testo(main.findViewById(R.id.textViewProgressPostImage)));
		assertEquals(View.GONE, main.findViewById(R.id.containerProgress).getVisibility());
	}

	@Test
	public void pubblicaUnaFotoDellaGalleria() throws Exception {
		apriBacheca();
		shadowOf(sceltaFoto()).clickOnItem(1);
		IntentForResult scelta = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, scelta.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scelta.intent.getData());
		assertEquals(Costanti.INTENT_REQUEST_DEVICE_GALLERY, scelta.requestCode);

		// A 960x1280 gallery file is registered in the fake store, and its URI is sent as the
		// result data. The expected 480x640 keeps the 3:4 ratio with the long side at 640.
		Uri foto = MediaStoreFinto.aggiungi(immagine(File.createTempFile("galleria", ".png"), 960, 1280, "png").getPath());
		shadowOf(main).receiveResult(scelta.intent, Activity.RESULT_OK, new Intent().setData(foto));
		Bitmap pubblicata = nuovaFotoInCima();
		assertEquals(480, pubblicata.getWidth());
		assertEquals(640, pubblicata.getHeight());
	}

	@Test
	public void sceltaAnnullataSbloccaLaPubblicazione() throws Exception {
		apriBacheca();
		// Item 2 is Annulla. Afterwards the status text dialog must open normally, and it is
		// dismissed with its negative button.
		shadowOf(sceltaFoto()).clickOnItem(2);
		main.findViewById(R.id.aggiungiStato).performClick();
		premi(dialog(main, "dialog_post_text"), DialogInterface.BUTTON_NEGATIVE);

		shadowOf(sceltaFoto()).clickOnItem(1);
		// A canceled gallery result must also unblock posting. The text dialog opens, no toast is
		// shown, and the photo upload endpoint receives no request.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		main.findViewById(R.id.aggiungiStato).performClick();
		dialog(main, "dialog_post_text");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.getRichieste("/api/bachecas/pushFoto"));
	}

	@Test
	public void fotoScattataDiLatoVieneRaddrizzataSecondoExif() throws Exception {
		apriBacheca();
		shadowOf(sceltaFoto()).clickOnItem(0);
		IntentForResult scatto = shadowOf(main).getNextStartedActivityForResult();
		// A landscape 1280x640 file is tagged EXIF ROTATE_90 before the result arrives. The
		// expected 640x1280 means width and height are swapped according to the tag.
		immagine(new File(MainFragmentActivity.CURRENT_PHOTO), 1280, 640, "jpg");
		ExifInterface exif = new ExifInterface(MainFragmentActivity.CURRENT_PHOTO);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		shadowOf(main).receiveResult(scatto.intent, Activity.RESULT_OK, null);
		Bitmap pubblicata = nuovaFotoInCima();
		assertEquals(640, pubblicata.getWidth());
		assertEquals(1280, pubblicata.getHeight());
	}

	/** Il file dietro un'immagine del MediaStore (dove la fotocamera scrive lo scatto). */
	private static String fileDi(Uri immagine) {
		// Throws IndexOutOfBoundsException for an id that was never registered.
		return MediaStoreFinto.file.get((int) ContentUris.parseId(immagine));
	}

	/**
	 * Returns the latest AlertDialog Robolectric recorded. This relies on the click having shown
	 * the chooser.
	 */
	private AlertDialog sceltaFoto() {
		main.findViewById(R.id.aggiungiFoto).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Un'immagine larghezza x altezza nel file, come la salverebbe la fotocamera o la galleria. */
	private static File immagine(File file, int larghezza, int altezza, String formato) throws Exception {
		// ImageIO.write returns false when no writer exists for the format, and the assertion then
		// fails. The image is a blank TYPE_INT_RGB buffer, and the same File is returned for
		// chaining.
		assertTrue(ImageIO.write(new BufferedImage(larghezza, altezza, BufferedImage.TYPE_INT_RGB), formato, file));
		return file;
	}

	/** Attende che in cima alla bacheca compaia la foto appena pubblicata da mario (servita dal server) e la ritorna. */
	private Bitmap nuovaFotoInCima() throws Exception {
		// Polls until row 0 both has the status text and holds a drawable. The drawable is then
		// cast to BitmapDrawable to read its size.
		attendi(() -> testo(0, R.id.textViewStato).equals("mario - ha pubblicato una foto")
				&& ((ImageView) riga(0, R.id.imageViewPost)).getDrawable() != null);
		return ((BitmapDrawable) ((ImageView) riga(0, R.id.imageViewPost)).getDrawable()).getBitmap();
	}
}
