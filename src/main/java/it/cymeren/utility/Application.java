package it.cymeren.utility;

import android.content.Context;

import co.uk.rushorm.android.AndroidJSONDeserializer;
import co.uk.rushorm.android.AndroidJSONSerializer;
import co.uk.rushorm.android.AndroidLogger;
import co.uk.rushorm.android.AndroidRushConfig;
import co.uk.rushorm.android.AndroidRushQueProvider;
import co.uk.rushorm.android.AndroidRushStatementRunner;
import co.uk.rushorm.android.AndroidRushStringSanitizer;
import co.uk.rushorm.core.Logger;
import co.uk.rushorm.core.Rush;
import co.uk.rushorm.core.RushClassFinder;
import co.uk.rushorm.core.RushConfig;
import co.uk.rushorm.core.RushCore;
import co.uk.rushorm.core.RushObjectDeserializer;
import co.uk.rushorm.core.RushObjectSerializer;
import co.uk.rushorm.core.RushQueProvider;
import co.uk.rushorm.core.RushStatementRunner;
import co.uk.rushorm.core.RushStringSanitizer;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import it.cymeren.cache.ImageLoaderManager;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.Bacheca;
import it.cymeren.omniaapp.model.BachecaItem;
import it.cymeren.omniaapp.model.Commento;
import it.cymeren.omniaapp.model.Event;
import it.cymeren.omniaapp.model.Events;
import it.cymeren.omniaapp.model.Foto;
import it.cymeren.omniaapp.model.FotoDays;
import it.cymeren.omniaapp.model.GalleryFoto;
import it.cymeren.omniaapp.model.GalleryFotoDays;
import it.cymeren.omniaapp.model.GalleryVideo;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.Stato;
import it.cymeren.omniaapp.model.Struttura;
import it.cymeren.omniaapp.model.StrutturaConfiguration;
import it.cymeren.omniaapp.model.StrutturaFunction;
import it.cymeren.omniaapp.model.User;
import it.cymeren.omniaapp.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Classe che modella l'applicazione 
 *
 */
public class Application extends android.app.Application{
	
	// Variabile d'istanza per le informazioni sull'applicazione, l'utente, etc.
	private static Application application;

	// Variabile d'istanza intesa come Map di tutti i trackers per Google Analytics
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Costruttore
	 */
	public Application() {}
	
	/**
	 * Ottiene l'oggetto relativo all'applicazione
	 * @return l'oggetto relativo all'applicazione
	 */
	public static Application getApplication() {
		return application;
	}
	
	/**
	 * Metodo che inizializza tutto quello che c'è da inizializzare per RUSH
	 * @param c
	 * @param classes
	 */
	public static void initialize(Context c, final List<Class<? extends Rush>> classes) {
	    // grab the application context
	    c = c.getApplicationContext();

	    // Provides the config (db name / version etc. configurable via xml)
	    RushConfig config = new AndroidRushConfig(c);

	    // provides sanitation for strings (removes any characters that could be harmful for sql statements)
	    RushStringSanitizer sanitizer = new AndroidRushStringSanitizer();
	    // runs the statements one at a time has a pause / resume method.
	    RushStatementRunner runner = new AndroidRushStatementRunner(c, config.dbName(), config);
	    // gets run when the thread que is emptied
	    RushQueProvider queProvider = new AndroidRushQueProvider();
	    // used for debug output
	    Logger logger = new AndroidLogger(config);
	    // used to deserialize json objects to POJO's 
	    RushObjectDeserializer deserializer = new AndroidJSONDeserializer();
	    // used to serialize from POJO's to json objects
	    RushObjectSerializer serializer = new AndroidJSONSerializer();

	    RushCore.initialize(new RushClassFinder() {

	        @Override
	        public List<Class<? extends Rush>> findClasses(RushConfig config) {
	            return classes;
	        }

	    }, runner, queProvider, config, sanitizer, logger, new ArrayList(), serializer, deserializer);
	}
	
	/**
	 * Metodo invocato alla prima creazione dell'applicazione nel ciclo di vita
	 */
	@Override
	public void onCreate() {
		// Richiama il metodo onCreate di Application
		super.onCreate();
		// Si ottiene l'oggetto relativo all'applicazione
		application = this;
		// Inizializza Fabric
		Fabric.with(this, new Crashlytics());
		// Inizializza il FacebookSDK
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		List<Class<? extends Rush>> classes = new ArrayList<Class<? extends Rush>>();
        classes.add(Bacheca.class);
        classes.add(BachecaItem.class);
        classes.add(Commento.class);
        classes.add(Event.class);
        classes.add(Events.class);
        classes.add(Foto.class);
        classes.add(FotoDays.class);
        classes.add(GalleryFoto.class);
        classes.add(GalleryFotoDays.class);
        classes.add(GalleryVideo.class);
        classes.add(Info.class);                
        classes.add(Stato.class);        
        classes.add(Struttura.class);
        classes.add(StrutturaConfiguration.class);
        classes.add(StrutturaFunction.class);        
        classes.add(User.class);
        classes.add(Video.class);

        //Delegate the Rush Initialization which will be going through all the
        // Rush Entities and create the according database tables.
        initialize(getApplicationContext(), classes);
        
        // Inizializza il gestore delle immagini
        ImageLoaderManager._instance();
	}
	
	/**
	 * Librearia di Google Analytics. Enumerazione contenetnete i vari tipi di tracker per Android
	 *
	 */
	public enum TrackerName{
		CYMEREN,  //** Traccia a livello globale */ 
	}

	/**
	 * Get di un tracker di Google Analytics. Se nn esiste, lo crea e poi lo resituisce.
	 * @param trackerId
	 * @return
	 */
	synchronized public Tracker getTracker(TrackerName trackerId){
		/**
		 * Se la mappa non contiene un tracker sull'applicazione --> genera un nuovo tracker
		 */
		if(!mTrackers.containsKey(trackerId)){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(R.xml.cymeren);
			mTrackers.put(trackerId, t);
		}
		
		/**
		 * Restituisci il tracker
		 */
		return mTrackers.get(trackerId);
	}
	
}
