/*
 * Tests the video gallery: list rows with day, month and thumbnail, and playback from the list or
 * from an activity's detail. They also cover booking, paging of the video API, and the spinner
 * hidden after a server error. Playback is checked in two steps. The started intent must carry the
 * full video URL in its "url" extra, and VideoViewActivity started with that intent must pass the
 * same URL to its VideoView.
 */
package it.cymeren.omniaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import it.cymeren.api.RESTApi;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.omniaapp.model.GalleryVideo;
import it.cymeren.omniaapp.model.Video;

/**
 * Galleria video, riproduzione, prenotazione di un video. Video del server: oggi (miniatura
 * foto3.png) e due giorni fa (foto1.png), entrambi /media/video1.mp4; l'attivita' di oggi "Serata danzante" ha un video.
 */
public class GalleriaVideoTest extends GalleriaBase {

	@Test
	public void videoConDataEMiniatura() throws Exception {
		RecyclerView lista = (RecyclerView) apriGalleriaVideo().findViewById(R.id.recyclerViewVideo);

		// Two videos, in order today then two days ago, with thumbnails foto3.png and foto1.png.
		assertEquals(2, lista.getAdapter().getItemCount());
		LocalDate[] giorni = { oggi, oggi.minusDays(2) };
		String[] miniature = { "foto3.png", "foto1.png" };
		for (int i = 0; i < 2; i++) {
			View riga = cella(lista, i);
			assertGiorno(giorni[i], riga);
			// The month uses pattern MMMM in the default locale, uppercased.
			assertEquals(giorni[i].format(DateTimeFormatter.ofPattern("MMMM", Locale.getDefault())).toUpperCase(), testo(riga, R.id.textViewMese));
			ImageView miniatura = (ImageView) riga.findViewById(R.id.imageViewItem);
			// Copied into a local that is not reassigned so the lambda can capture it.
			String file = miniature[i];
			attendi(() -> mostra(miniatura, file));
		}
	}

	@Test
	public void toccoUnVideoELoGuardo() throws Exception {
		MainFragmentActivity main = apriGalleriaVideo();
		clicca(cella((RecyclerView) main.findViewById(R.id.recyclerViewVideo), 0).findViewById(R.id.imageViewItem));

		Intent intent = avviata(VideoViewActivity.class);
		String url = main.getString(R.string.server_url) + "/media/video1.mp4";
		assertEquals(url, intent.getStringExtra("url"));
		VideoViewActivity video = avvia(VideoViewActivity.class, intent);
		// The URL must reach the VideoView unchanged through the intent.
		assertEquals(url, shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
	}

	@Test
	public void guardaVideoDalDettaglioDiUnAttivita() throws Exception {
		MainFragmentActivity main = apriHome(mario(), false);
		cliccaTesto(main, main.getString(R.string.title_attivita));
		RecyclerView attivita = (RecyclerView) main.findViewById(R.id.recyclerViewAttivita);
		attendi(() -> attivita.getVisibility() == View.VISIBLE);
		// Row 1 of the activity list must be "Serata danzante". Its detail exposes the view that
		// starts the video.
		View serata = cella(attivita, 1);
		assertEquals("Serata danzante", testo(serata, R.id.textViewNomeAttivita));
		clicca(serata.findViewById(R.id.imageViewItem));

		clicca(main.findViewById(R.id.containerGuardaVideo));
		Intent intent = avviata(VideoViewActivity.class);
		assertEquals(main.getString(R.string.server_url) + "/media/video1.mp4", intent.getStringExtra("url"));
	}

	@Test
	public void prenotaEAnnullaUnVideo() throws Exception {
		RecyclerView lista = (RecyclerView) apriGalleriaVideo().findViewById(R.id.recyclerViewVideo);

		// Books the second video, index 1. statoSulServer reads the same index.
		prenota(cella(lista, 1));
		assertTrue(prenotata(cella(lista, 1)));
		assertEquals("prenotato", statoSulServer(1));

		annulla(cella(lista, 1));
		assertFalse(prenotata(cella(lista, 1)));
		assertEquals("annullato", statoSulServer(1));
	}

	@Test
	public void iVideoArrivanoAPagine() {
		mario();
		List<Video> tutti = ((GalleryVideo) RESTApi.getVideos("0", "20", "0").getEntity()).getItems();
		// The full list is fetched with "0","20","0" and a second request with "1","1","0". The
		// second returns exactly one video, whose mid equals index 1 of the full list.
		List<Video> seconda = ((GalleryVideo) RESTApi.getVideos("1", "1", "0").getEntity()).getItems();

		assertEquals(1, seconda.size());
		assertEquals(tutti.get(1).getMid(), seconda.get(0).getMid());
	}

	@Test
	public void erroreDelServerSpegneLaRotella() throws Exception {
		MainFragmentActivity main = apriHome(mario(), false);
		// Waits for the board request to have been made once before the session is ended, so only
		// the gallery call runs into the expired session.
		attendi(() -> server.getRichieste("/api/bachecas/getBachecaContent") == 1);
		RESTApi.logout(); // la sessione finisce sul server
		cliccaTesto(main, main.getString(R.string.title_galleria));
		clicca(main.findViewById(R.id.imageViewVideo));

		mostrato(main, OneButtonDialog.class.getName(), R.string.attenzione, "Sessione scaduta");
		// After the error dialog, the video progress bar must be GONE.
		assertEquals(View.GONE, main.findViewById(R.id.progressBarVideo).getVisibility());
	}

	private static MainFragmentActivity apriGalleriaVideo() throws Exception {
		return apriGalleria(R.id.imageViewVideo, R.id.recyclerViewVideo);
	}

	/** Stato della prenotazione del video n, con una nuova richiesta dell'app */
	private static String statoSulServer(int n) {
		// Reads with arguments "0","20","0" and picks the item by index, so n must be below the
		// number of items returned.
		return ((GalleryVideo) RESTApi.getVideos("0", "20", "0").getEntity()).getItems().get(n).getStato();
	}
}
