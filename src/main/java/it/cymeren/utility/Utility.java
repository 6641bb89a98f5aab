package it.cymeren.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import co.uk.rushorm.core.RushCore;

import it.cymeren.async.AsyncNotification;
import it.cymeren.async.GetInfoAsyncTask;
import it.cymeren.async.LoginAsyncTask;
import it.cymeren.async.RegistrazioneAsyncTask;
import it.cymeren.async.UpdateUserData;
import it.cymeren.dialog.OneButtonDialog;
import it.cymeren.dialog.Progress;
import it.cymeren.omniaapp.BaseFragmentActivity;
import it.cymeren.omniaapp.LoginFragmentActivity;
import it.cymeren.omniaapp.MainFragmentActivity;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.User;
import it.cymeren.utility.Costanti.DialogLogo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class Utility
{
	private static final String tag = Utility.class.getName();
	/**
	 * Static fields initialise in text order. tag must stay above this line because
	 * getScreenDimensions logs with it. This array must stay above size_x and size_y, which read
	 * from it.
	 */
	private static int[] screenDimensions = Utility.getScreenDimensions(Application.getApplication());
	/**
	 * The array is (height, width). Index 1 is the width and goes into size_x; index 0 is the
	 * height and goes into size_y.
	 */
	public static int size_x = screenDimensions[1];
	public static int size_y = screenDimensions[0];

	/**
	 * Calcola le dimensioni dello schermo e le restituisce in un array (h, w)
	 */
	private static int[] getScreenDimensions(Context mContext)
	{
		int[] screenDimensions = new int[2];

		Log.d(tag, "[getScreenDimensions] Getting height and width of the screen...");
		int height, width;
		Log.d(tag, "[getScreenDimensions] android.os.Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
		// Display.getSize is used from HONEYCOMB_MR2 on. The older branch uses the deprecated
		// getters and requires the context to be an Activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			// Get height and width of the screen
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			height = size.y;
			width = size.x;
			screenDimensions[0] = height;
			screenDimensions[1] = width;
			Log.d(tag, "[getScreenDimensions] Height and Width evaluated, returning screenDimensions!");
			return screenDimensions;
		}
		else
		{
			// Get height and width of the screen
			Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
			height = display.getHeight();
			width = display.getWidth();
			screenDimensions[0] = height;
			screenDimensions[1] = width;
			Log.d(tag, "[getScreenDimensions] Height and Width evaluated, returning screenDimensions!");
			return screenDimensions;
		}
	}

	/**
	 * Ritorna il token di accesso salvato nelle preferenze, oppure quello di default se assente
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getAccessToken(Context mContext)
	{
		// An empty stored token is treated like a missing one and replaced by the default.
		String token = SharedManager._instance(mContext.getString(R.string.file_preferenze)).get(String.class,
				mContext.getString(R.string.preference_token), "");
		if (token.equals(""))
			token = "YOUR_DEFAULT_ACCESS_TOKEN";

		return token;
	}

	/**
	 * 
	 * @return Ritorna l'intero del versionCode salvato nel file di manifest
	 */
	public static int getApplicationVersionCode()
	{
		// Stays 0 if the package lookup fails.
		int myVersionCode = 0;
		try
		{
			myVersionCode = Application.getApplication().getPackageManager()
					.getPackageInfo(Application.getApplication().getPackageName(), 0).versionCode;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return myVersionCode;
	}

	/**
	 * 
	 * @return Ritorna la stringa del versionName salvato nel file di manifest
	 */
	public static String getApplicationVersionName()
	{
		// Stays an empty string if the package lookup fails.
		String myVersionName = "";
		try
		{
			myVersionName = Application.getApplication().getPackageManager()
					.getPackageInfo(Application.getApplication().getPackageName(), 0).versionName;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return myVersionName;
	}

	/**
	 * 
	 * @return Ritorna la stringa del nome del packageName
	 */
	public static String getApplicationPackageName()
	{
		// Stays an empty string if the package lookup fails.
		String myPackageName = "";
		try
		{
			myPackageName = Application.getApplication().getPackageManager()
					.getPackageInfo(Application.getApplication().getPackageName(), 0).packageName;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return myPackageName;
	}

	/**
	 * Esegue la login dell'utente
	 * 
	 * @param email
	 * @param password
	 */
	public static void doLogin(final Context mContext, final String email, final String password)
	{
		// eseguiamo una login
		Progress.showProgress(mContext);
		// mContext must be a FragmentActivity for the error dialogs and finish. It must be a
		// BaseFragmentActivity for the isAppWentToBg check on success, because the callbacks cast
		// it.
		new LoginAsyncTask(mContext, new AsyncNotification()
		{
			@Override
			public void onTaskStarted()
			{
			}

			@Override
			public void onTaskAborted()
			{
				Progress.dismissProgress(mContext);
				Utility.resetLogin(mContext);
			}

			@Override
			public void onTaskUpdate(Integer... progress)
			{
			}

			@Override
			public void onTaskEnded(HttpServerResponse response)
			{
				if (response != null)
				{
					User user = (User) response.getEntity();

					if (user != null)
					{
						Log.d(tag,
								"[setOnClickListener] La login e' avvenuta con successo, procedo alla home: "
										+ user.getUsername() + " - " + user.getId_device());
						// username nulla, quindi l'utente va aggiornato

						if (user.getUsername() == null || user.getUsername().equals(""))
						{
							Log.d(tag, "[onTaskEnded] La USERNAME e' nulla, procedo con una UpdateUserData");
							try
							{
								// The info request below starts as soon as this execute call
								// returns and doesn't wait for onTaskEnded. The catches cover only
								// exceptions thrown by execute itself; later failures arrive
								// through onTaskAborted. Here the first element is the email,
								// where registration passes the username.
								new UpdateUserData(mContext, new AsyncNotification()
								{

									@Override
									public void onTaskStarted()
									{
									}

									@Override
									public void onTaskAborted()
									{
										Utility.resetLogin(mContext);

									}

									@Override
									public void onTaskUpdate(Integer... progress)
									{
									}

									@Override
									public void onTaskEnded(HttpServerResponse response)
									{
										Log.d(tag, "[onTaskEnded] User Updated ");

									}
								}).execute(new String[]
								{ email, password, email });
							}
							catch (IllegalStateException e)
							{
								e.printStackTrace();
								Log.e(tag, "[setOnClickListener] Errore durante la memorizzazione dell'utente");
								Progress.dismissProgress(mContext);
								Bundle bundle = new Bundle();
								bundle.putString("title", mContext.getString(R.string.dialog_registration_error_title));
								bundle.putString("message", mContext.getString(R.string.dialog_registration_error_msg_generic));
								bundle.putString("negative",
										mContext.getString(R.string.dialog_registration_error_negative));
								bundle.putSerializable("icon", DialogLogo.LOGO_APP);
								OneButtonDialog dialog = new OneButtonDialog();
								dialog.setArguments(bundle);
								dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
										OneButtonDialog.class.getName());
								Utility.resetLogin(mContext);
								return;
							}
							catch (RejectedExecutionException e)
							{
								e.printStackTrace();
								Log.e(tag, "[setOnClickListener] Errore durante la memorizzazione dell'utente");
								Progress.dismissProgress(mContext);
								Bundle bundle = new Bundle();
								bundle.putString("title", mContext.getString(R.string.dialog_registration_error_title));
								bundle.putString("message", mContext.getString(R.string.dialog_registration_error_msg_generic));
								bundle.putString("negative",
										mContext.getString(R.string.dialog_registration_error_negative));
								bundle.putSerializable("icon", DialogLogo.LOGO_APP);
								OneButtonDialog dialog = new OneButtonDialog();
								dialog.setArguments(bundle);
								dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
										OneButtonDialog.class.getName());
								Utility.resetLogin(mContext);
								return;
							}
						}

						// effettuo il get delle info
						new GetInfoAsyncTask(mContext, new AsyncNotification()
						{

							@Override
							public void onTaskStarted()
							{
							}

							@Override
							public void onTaskAborted()
							{
								Progress.dismissProgress(mContext);
							}

							@Override
							public void onTaskUpdate(Integer... progress)
							{
							}

							@Override
							public void onTaskEnded(HttpServerResponse response)
							{
								if (response != null)
								{
									Info info = (Info) response.getEntity();
									if (info != null)
									{
										// On login the credentials are stored only after the info
										// arrives. Registration stores them before asking for it.
										SharedManager._instance(mContext.getString(R.string.file_preferenze)).put(
												mContext.getString(R.string.preference_email), email);
										SharedManager._instance(mContext.getString(R.string.file_preferenze)).put(
												mContext.getString(R.string.preference_password), password);

										// vado alla home
										Progress.dismissProgress(mContext);

										// avvio la home solo se l'app non e' andata in background

										if (!((BaseFragmentActivity) mContext).isAppWentToBg())
										{
											// The home screen opens only while the activity is in
											// the foreground. Otherwise the progress is dismissed
											// and no navigation happens.
											Intent intent = new Intent(mContext, MainFragmentActivity.class);
											intent.putExtra("info", info);
											intent.putExtra("mostraDialog", true);
											mContext.startActivity(intent);
											((FragmentActivity) mContext).finish();
										}

									}
									else
									{
										Progress.dismissProgress(mContext);
										Utility.resetLogin(mContext);
										Log.e(tag, "[setOnClickListener] Errore nel JSON");
									}
								}
								else
								{
									Progress.dismissProgress(mContext);
									Log.e(tag, "[setOnClickListener] La Response 2 HTTP e' nulla!");
									Bundle bundle = new Bundle();
									bundle.putString("title",
											mContext.getString(R.string.dialog_registration_error_title));
									bundle.putString("message",
											mContext.getString(R.string.dialog_registration_error_msg_generic));
									bundle.putString("negative",
											mContext.getString(R.string.dialog_registration_error_negative));
									bundle.putSerializable("icon", DialogLogo.LOGO_APP);
									OneButtonDialog dialog = new OneButtonDialog();
									dialog.setArguments(bundle);
									dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
											OneButtonDialog.class.getName());
									Utility.resetLogin(mContext);
									return;
								}
							}
						}).execute();

					}
					else
					{
						Progress.dismissProgress(mContext);
						Log.e(tag, "[setOnClickListener] Errore durante la login, mostro causa errore");
						Utility.resetLogin(mContext);
					}
				}
				else
				{
					Progress.dismissProgress(mContext);
					Log.e(tag, "[setOnClickListener] La Response HTTP e' nulla!");
					Bundle bundle = new Bundle();
					bundle.putString("title", mContext.getString(R.string.dialog_login_error_title));
					bundle.putString("message", mContext.getString(R.string.dialog_login_error_msg_generic));
					bundle.putString("negative", mContext.getString(R.string.dialog_login_error_negative));
					bundle.putSerializable("icon", DialogLogo.LOGO_APP);
					OneButtonDialog dialog = new OneButtonDialog();
					dialog.setArguments(bundle);
					dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
							OneButtonDialog.class.getName());
					Utility.resetLogin(mContext);
				}
			}
		}).execute(email, password);

	}

	/**
	 * Esegue la registrazione dell'utente e, se va a buon fine, il recupero delle info
	 * 
	 * @param mContext
	 * @param email
	 * @param username
	 * @param password
	 * @param isFacebookLogin
	 */
	public static void doRegistration(final Context mContext, final String email, final String username,
			final String password, final boolean isFacebookLogin)
	{
		// eseguiamo una REGISTRAZIONE
		Progress.showProgress(mContext);
		// Only email and password are sent here. The username goes only to UpdateUserData and to
		// the saved preferences.
		new RegistrazioneAsyncTask(mContext, new AsyncNotification()
		{
			@Override
			public void onTaskStarted()
			{
			}

			@Override
			public void onTaskAborted()
			{
				Progress.dismissProgress(mContext);
			}

			@Override
			public void onTaskUpdate(Integer... progress)
			{
			}

			@Override
			public void onTaskEnded(HttpServerResponse response)
			{
				if (response != null)
				{
					User user = (User) response.getEntity();

					if (user != null)
					{
						Log.d(tag,
								"[setOnClickListener] La registrazione e' avvenuta con successo, procedo alla home: "
										+ user.getUsername() + " - " + user.getId_device());
						// username nulla, quindi l'utente va aggiornato

						if (user.getUsername() == null || user.getUsername().equals(""))
						{
							Log.d(tag, "[setOnClickListener] La USERNAME e' nulla, procedo con una UpdateUserData");

							try
							{
								new UpdateUserData(mContext, new AsyncNotification()
								{

									@Override
									public void onTaskStarted()
									{
									}

									@Override
									public void onTaskAborted()
									{
										Progress.dismissProgress(mContext);
										Utility.resetLogin(mContext);

									}

									@Override
									public void onTaskUpdate(Integer... progress)
									{
									}

									@Override
									public void onTaskEnded(HttpServerResponse response)
									{
										Log.d(tag, "[onTaskEnded] User Updated ");

									}
								}).execute(new String[]
								{ username, password, email });
							}
							catch (IllegalStateException e)
							{
								e.printStackTrace();
								Log.e(tag, "[setOnClickListener] Errore durante la memorizzazione dell'utente");
								Progress.dismissProgress(mContext);
								Bundle bundle = new Bundle();
								bundle.putString("title", mContext.getString(R.string.dialog_registration_error_title));
								bundle.putString("message", mContext.getString(R.string.dialog_registration_error_msg_generic));
								bundle.putString("negative",
										mContext.getString(R.string.dialog_registration_error_negative));
								bundle.putSerializable("icon", DialogLogo.LOGO_APP);
								OneButtonDialog dialog = new OneButtonDialog();
								dialog.setArguments(bundle);
								dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
										OneButtonDialog.class.getName());
								Utility.resetLogin(mContext);
								return;
							}
							catch (RejectedExecutionException e)
							{
								e.printStackTrace();
								Log.e(tag, "[setOnClickListener] Errore durante la memorizzazione dell'utente");
								Progress.dismissProgress(mContext);
								Bundle bundle = new Bundle();
								bundle.putString("title", mContext.getString(R.string.dialog_registration_error_title));
								bundle.putString("message", mContext.getString(R.string.dialog_registration_error_msg_generic));
								bundle.putString("negative",
										mContext.getString(R.string.dialog_registration_error_negative));
								bundle.putSerializable("icon", DialogLogo.LOGO_APP);
								OneButtonDialog dialog = new OneButtonDialog();
								dialog.setArguments(bundle);
								dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
										OneButtonDialog.class.getName());
								Utility.resetLogin(mContext);
								return;
							}
						}
						// The user object changes only in memory; nothing in this method saves it
						// afterwards.
						user.setUsername(username);
						user.setEmail(email);
						user.setPassword(password);

						// These are stored before the info request, so any failure below relies on
						// resetLogin to clear them again.
						SharedManager._instance(mContext.getString(R.string.file_preferenze)).put(
								mContext.getString(R.string.preference_username), username);
						SharedManager._instance(mContext.getString(R.string.file_preferenze)).put(
								mContext.getString(R.string.preference_email), email);
						SharedManager._instance(mContext.getString(R.string.file_preferenze)).put(
								mContext.getString(R.string.preference_password), password);

						// effettuo il get delle info
						new GetInfoAsyncTask(mContext, new AsyncNotification()
						{

							@Override
							public void onTaskStarted()
							{
							}

							@Override
							public void onTaskAborted()
							{
								Progress.dismissProgress(mContext);
								Utility.resetLogin(mContext);
							}

							@Override
							public void onTaskUpdate(Integer... progress)
							{
							}

							@Override
							public void onTaskEnded(HttpServerResponse response)
							{
								if (response != null)
								{
									Info info = (Info) response.getEntity();
									if (info != null)
									{
										// vado alla home
										if (isFacebookLogin)
											SharedManager._instance(mContext.getString(R.string.file_preferenze))
													.put(mContext.getString(R.string.isFacebookLogin),
															isFacebookLogin);
										// The Facebook flag is written only when true; when false
										// the key is left absent.
										Progress.dismissProgress(mContext);

										// avvio la home solo se l'app non e' andata in background
										if (!((BaseFragmentActivity) mContext).isAppWentToBg())
										{
											Intent intent = new Intent(mContext, MainFragmentActivity.class);
											intent.putExtra("info", info);
											intent.putExtra("mostraDialog", true);
											// Only the registration path sets NEW_TASK and
											// CLEAR_TOP. Login starts the home screen with default
											// flags.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
											mContext.startActivity(intent);
											((FragmentActivity) mContext).finish();
										}
									}
									else
									{
										Progress.dismissProgress(mContext);
										Utility.resetLogin(mContext);
										Log.e(tag, "[setOnClickListener] Errore retrieve Info");
									}
								}
								else
								{
									Progress.dismissProgress(mContext);
									Log.e(tag, "[setOnClickListener] La Response 2 HTTP e' nulla!");
									Bundle bundle = new Bundle();
									bundle.putString("title",
											mContext.getString(R.string.dialog_registration_error_title));
									bundle.putString("message",
											mContext.getString(R.string.dialog_registration_error_msg_generic));
									bundle.putString("negative",
											mContext.getString(R.string.dialog_registration_error_negative));
									bundle.putSerializable("icon", DialogLogo.LOGO_APP);
									OneButtonDialog dialog = new OneButtonDialog();
									dialog.setArguments(bundle);
									dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
											OneButtonDialog.class.getName());
									Utility.resetLogin(mContext);
									return;
								}
							}
						}).execute();

					}
					else
					{
						Progress.dismissProgress(mContext);
						Utility.resetLogin(mContext);
					}
				}
				else
				{
					Log.e(tag, "[setOnClickListener] Errore durante la registrazione, mostro causa errore");
					Progress.dismissProgress(mContext);
					Utility.resetLogin(mContext);
				}
			}
		}).execute(email, password);

	}

	/**
	 * Abilita o meno la modalita' a schermo intero
	 * 
	 * @param fullscreen
	 */
	public static void enableFullScreen(Context mContext, boolean fullscreen)
	{
		// The context must be a BaseFragmentActivity with a support action bar. Only the action
		// bar is hidden or shown.
		if (fullscreen)
			((BaseFragmentActivity) mContext).getSupportActionBar().hide();
		else
			((BaseFragmentActivity) mContext).getSupportActionBar().show();
	}

	/**
	 * Tenta di ridimensionare la bitmap e di scalarla per ridurre la quantita' di
	 * memoria occupata da essa all'interno della memoria principale. Inoltre
	 * l'immagine viene trasformata in base64.
	 * 
	 * @param path
	 * @return
	 */
	public static String scaleAndConvertBitmapToBase64(String path)
	{
		Bitmap decodedImage = null;
		try
		{
			// Decodifica l'immagine ridimensionata
			decodedImage = decodeSampledBitmap(path);
			if (decodedImage == null)
			{
				// null stands for any failure, whether the decode gave no bitmap or an exception
				// was thrown.
				return null;
			}
			else
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Codifichiamo in BASE64
				decodedImage.compress(CompressFormat.PNG, 100, baos);
				String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

				return imageBase64;
			}
		}
		catch (Exception e)
		{
			// OutOfMemoryError is an Error, not an Exception, so it passes this catch and reaches
			// the caller.
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Ritorna la bitmap decodificata e ridimensionata in modo che il lato di
	 * riferimento sia di circa 640 pixel, ruotata in base all'orientamento Exif
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String path) throws OutOfMemoryError, Exception
	{
		int reqWidth = 0, reqHeight = 0;
		reqWidth = Costanti.MAX_DIM_PHOTO_IN_PIXEL;
		reqHeight = Costanti.MAX_DIM_PHOTO_IN_PIXEL;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// inJustDecodeBounds mi permette di trattare l'immagine e di ridurne le dimensioni senza dover fare il load
		// completo
		// in memoria!
		BitmapFactory.decodeFile(path, options);
		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;
		Log.d(tag, "[decodeSampledBitmap] Height: " + imgHeight);
		Log.d(tag, "[decodeSampledBitmap] Width: " + imgWidth);

		if (imgHeight >= imgWidth)
		{
			// Both branches divide by the height. For a portrait 3000x4000 (w x h) with a maximum
			// of 640, the factor is 0.16, reqWidth is 480 and reqHeight is 640. The inSampleSize
			// is then round(3000/480) = 6.
			double division = (double) Costanti.MAX_DIM_PHOTO_IN_PIXEL / imgHeight;
			reqWidth = (int) (imgWidth * division);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		}
		else
		{
			// For a landscape 4000x3000 (w x h) with a maximum of 640, the factor is 640/3000 ≈
			// 0.213, reqHeight ≈ 853 and reqWidth is 640. The inSampleSize is then round(3000/853)
			// = 4.
			double division = (double) Costanti.MAX_DIM_PHOTO_IN_PIXEL / imgHeight;
			reqHeight = (int) (imgWidth * division);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		}

		// This must be false again before the second decode. Otherwise decodeFile fills only the
		// bounds and returns no pixels.
		options.inJustDecodeBounds = false;
		// outWidth and outHeight still hold the full size read by the bounds pass.
		Log.d(tag,
				"[decodeSampledBitmap] Larghezza Immagine: " + options.outWidth + " Altezza Immagine: "
						+ options.outHeight);
		Bitmap ritorno = BitmapFactory.decodeFile(path, options);

		// Recupero le informazioni sull'immagine Exif per
		// poi ruotare l'immagine nei parametri corretti.
		ExifInterface exif = new ExifInterface(path);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		// Only 90 and 180 degrees are rotated. An orientation of 270, the mirrored orientations
		// and a missing tag fall to default, and the bitmap is returned as decoded.
		switch (orientation)
		{
		case ExifInterface.ORIENTATION_ROTATE_180:
			ritorno = Utility.ruotaBitmap(ritorno, 180);

			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			ritorno = Utility.ruotaBitmap(ritorno, 90);

			break;
		default:

			break;
		}
		return ritorno;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			if (width > height)
			{
				// Only the shorter side is compared with its requested size. Math.round can give
				// less than the exact ratio, so 6.4 becomes 6. The decoder may use a power of two
				// at or below the value asked.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			}
			else
			{
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;

	}

	/**
	 * Funzione di utilita' che mi permette di ruotare una bitmap di x gradi
	 * 
	 * @param immagine
	 * @param rotazione
	 * @return
	 */
	public static Bitmap ruotaBitmap(Bitmap immagine, int rotazione)
	{
		Matrix matrice = new Matrix();
		matrice.postRotate(rotazione);
		// Returns the rotated copy. The source isn't recycled here, so the caller still owns it.
		Bitmap rotatedBitmap = Bitmap.createBitmap(immagine, 0, 0, immagine.getWidth(), immagine.getHeight(), matrice,
				true);
		return rotatedBitmap;
	}

	/**
	 * Ottieni il percorso immagine dalla galleria in base al suo URI (presente
	 * all'interno della memoria locale del dispositivo)
	 * 
	 * @param uri
	 * @return
	 */
	public static String getGalleryImagePath(Context mContext, Uri uri)
	{
		String pathImmagine = null;
		if (uri != null)
		{
			pathImmagine = "";
			String[] proj =
			{ MediaStore.Images.Media.DATA };
			// A null uri returns null, while a null cursor returns an empty string, so callers can
			// tell the two apart.
			Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null)
			{
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// With several rows, the path of the last one is used.
				cursor.moveToLast();
				pathImmagine = cursor.getString(column_index);
				cursor.close();
			}
		}
		return pathImmagine;
	}

	/**
	 * Calcola la lunghezza (o peso) di una richiesta HTTP multipart in base ai
	 * parametri che verranno passati alla richiesta stessa
	 * 
	 * @param postParameters
	 *            l'insieme dei parametri da inviare con la POST
	 * @return intero di tipo LONG contenente la lunghezza della richiesta HTTP
	 *         multipart
	 */
	public static long getMultipartHttpContentLenght(HashMap<String, String> postParameters)
	{
		String crlf = "\r\n";
		String twoHyphens = "--";
		// The boundary depends on DEVICE_ID, so the body itself must build it the same way.
		String boundary = "*****" + Costanti.DEVICE_ID;
		String request = "";
		String terminator = twoHyphens + boundary + twoHyphens + crlf;

		Iterator<Entry<String, String>> it = postParameters.entrySet().iterator();
		Map.Entry<String, String> param = null;
		while (it.hasNext())
		{
			param = it.next();

			// For a boundary of B characters, a key of k and a value of v, each entry adds B + k +
			// v + 49 bytes. The terminator adds B + 6, so one ASCII pair "a"="b" totals 2B + 57.
			request += twoHyphens + boundary + crlf + "Content-Disposition: form-data; " + "name=\""
					+ param.getKey() + "\"" + crlf + crlf + param.getValue() + crlf;
		}
		request += terminator;

		// The count must equal the bytes of the multipart body written with the same boundary and
		// layout, or the declared length won't match. getBytes uses the platform charset, so
		// non-ASCII names or values count more bytes than characters.
		return request.getBytes().length;
	}

	/**
	 * Ritorna baseValue scalato all'interno del range di valori ponendo come
	 * massimo 100. Il valori vengono scalati in base alla progressione del task
	 * 
	 * @param maxValue
	 * @param absoluteValueToBeScaled
	 * @return
	 */
	public static int scaleValue(long maxValue, long absoluteValueToBeScaled)
	{
		int valoreScalato = 0;
		Log.d(tag, "[scaleValue] Max: " + maxValue);
		Log.d(tag, "[scaleValue] Value to Scale: " + absoluteValueToBeScaled);
		try
		{
			// Long division truncates, so 50 of 200 gives 25 and 1 of 3 gives 33. A maxValue of 0
			// throws ArithmeticException, which is caught, so the result stays 0. The zero offsets
			// map a range starting at 0 onto 0-100.
			valoreScalato = (int) (((100 * (absoluteValueToBeScaled - 0)) / (maxValue - 0)) + 0);
			Log.d(tag, "[scaleValue] Valore scalato: " + valoreScalato);
		}
		catch (ArithmeticException ignore)
		{

		}

		return valoreScalato;

	}

	public static String getFormattedDate(Context mContext, String date)
	{
		// 2013-06-17 16:43:48
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		try
		{
			Date dateTaken = sdf.parse(date);

			// Calcoliamo la data selezionata sia nell'anno mese e giorno scritto in forma breve
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTime(dateTaken);
			int mese = mCalendar.get(Calendar.MONTH);
			int giorno = mCalendar.get(Calendar.DAY_OF_MONTH);
			int anno = mCalendar.get(Calendar.YEAR);

			// Calcoliamo la data di oggi per poterla confrontare con quella appena fornita
			Calendar calendarOggi = GregorianCalendar.getInstance();
			calendarOggi.setTimeInMillis(System.currentTimeMillis());
			Date oraCorrente = calendarOggi.getTime();
			int meseOggi = calendarOggi.get(Calendar.MONTH);
			int giornoOggi = calendarOggi.get(Calendar.DAY_OF_MONTH);
			int annoOggi = calendarOggi.get(Calendar.YEAR);

			// Data di ieri, per riconoscere le date del giorno precedente
			Calendar calendarIeri = GregorianCalendar.getInstance();
			calendarIeri.add(Calendar.DAY_OF_YEAR, -1);

			// Calcoliamo la differenza, in millisecondi, tra la data di oggi e quella appena fornita
			long diffInMillisec = oraCorrente.getTime() - dateTaken.getTime();

			// Una settimana (intesa come 7 giorni) in millisecondi
			long weekMilliSeconds = Costanti.DAY_IN_MILLIS * 7;
			// SE OGGI:
			// -> meno di 20 secondi fa: "ora"
			// -> tra 20 e 40 secondi fa: "qualche istante fa"
			// -> meno di un minuto fa: secondi trascorsi, es. "45s"
			// -> meno di 1 ora fa: minuti trascorsi, es. "1m"
			// -> altrimenti: ore trascorse, es. "1h"
			if ((annoOggi == anno) && (meseOggi == mese) && (giornoOggi == giorno))
			{
				// A future time on the same day gives a negative difference, so it reads as "ora".
				if (TimeUnit.MILLISECONDS.toSeconds(diffInMillisec) < 20)
				{
					date = mContext.getString(R.string.ora);
				}

				else if (TimeUnit.MILLISECONDS.toSeconds(diffInMillisec) >= 20
						&& TimeUnit.MILLISECONDS.toSeconds(diffInMillisec) < 40)
				{
					date = mContext.getString(R.string.qualche_istante_fa);
				}

				else if (TimeUnit.MILLISECONDS.toSeconds(diffInMillisec) >= 40
						&& TimeUnit.MILLISECONDS.toSeconds(diffInMillisec) <= 59)
				{
					// Reached only for 40 to 59 whole seconds, so the shown value is never below
					// 40.
					date = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec) + "s";
				}
				else if (TimeUnit.MILLISECONDS.toHours(diffInMillisec) == 0)
				{
					// This branch covers under one hour. toMinutes truncates, so 90 seconds show
					// "1m".
					date = TimeUnit.MILLISECONDS.toMinutes(diffInMillisec) + "m";
				}
				else
				{
					// toHours truncates too, so 119 minutes show "1h".
					date = TimeUnit.MILLISECONDS.toHours(diffInMillisec) + "h";
				}
			}
			else if (calendarIeri.get(Calendar.YEAR) == anno
					&& calendarIeri.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR))
			{
				date = mContext.getString(R.string.ieri_alle) + " "
						+ String.format("%02d:%02d", mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
			}
			else if (diffInMillisec <= weekMilliSeconds)
			{
				// E' passata al massimo una settimana:
				// comunichiamo quindi il giorno della settimana e l'ora/minuti
				String weekDay = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
				date = weekDay + " " + mContext.getString(R.string.alle) + " "
						+ String.format("%02d:%02d", mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));

			}
			else
			{
				// E' passata oltre una settimana:
				// comunichiamo quindi il giorno e il nome del mese
				String month = mCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
				date = mCalendar.get(Calendar.DAY_OF_MONTH) + " " + month;

			}
		}
		catch (ParseException e)
		{
			// On a parse failure the input string is returned unchanged.
			e.printStackTrace();
			Log.d(tag, "[getFormattedDate] Il parsing e' andato in catch ritorno: " + date);
		}

		return date;
	}

	/**
	 * Ritorna un file nella directory delle fotografie pubbliche all'interno della memoria esterna del dispositivo
	 * 
	 * @return
	 * @throws IOException
	 */
	public static File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile adds a random part before ".jpg", so two calls in the same second still
		// get different files.
		String imageFileName = "JPEG_" + timeStamp + "_";

		Log.d(tag,
				"[createImageFile] Creating temp file in: "
						+ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
						+ File.separator + Costanti.APP_NAME);

		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.toString() + File.separator + Costanti.APP_NAME);
		if (!storageDir.exists())
		{
			storageDir.mkdirs();
		}
		File image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */);

		// Side effect: the path is also stored in MainFragmentActivity.CURRENT_PHOTO, which every
		// call overwrites.
		MainFragmentActivity.CURRENT_PHOTO = image.getAbsolutePath();
		return image;
	}

	/**
	 * Utilita' per rendere gli angoli della bitmap arrotondati
	 * 
	 * @param bitmap
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap)
	{
		Bitmap output2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output2);
		BitmapShader shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		RectF rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
		// The radius is a fixed 20 pixels, not scaled by density. The shader fills only the
		// rounded rect, so the corners stay transparent.
		canvas.drawRoundRect(rect, 20, 20, paint);
		return output2;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixel)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		BitmapShader shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		RectF rect = new RectF();
		// The rect starts at 5,5 while the shader isn't shifted. A 5-pixel band on the left and
		// top stays transparent, and the image itself isn't moved.
		rect.set(5.0f, 5.0f, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(rect, pixel, pixel, paint);
		return output;
	}

	/**
	 * Rende arrotondati gli angoli della bitmap specificata
	 * 
	 * @param context
	 * @param bitmap
	 * @param pixels
	 * @param w
	 * @param h
	 * @param squareTL
	 * @param squareTR
	 * @param squareBL
	 * @param squareBR
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int pixels, int w, int h, boolean squareTL,
			boolean squareTR, boolean squareBL, boolean squareBR)
	{

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final float densityMultiplier = context.getResources().getDisplayMetrics().density;

		final int color = 0xff424242;
		final Paint paint = new Paint();
		// The mask uses w and h, but the output keeps the bitmap's size. Parts of the bitmap
		// outside w x h end up transparent.
		final Rect rect = new Rect(0, 0, w, h);

		final RectF rectF = new RectF(rect);

		// make sure that our rounded corner is scaled appropriately
		final float roundPx = pixels * densityMultiplier;

		// The radius is in dp, so 10 at density 2.0 gives 20 pixels.
		paint.setAntiAlias(true);
		// Clears to fully transparent, so areas outside the mask drop out under SRC_IN.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Only the alpha of the mask colour matters, because SRC_IN keeps the bitmap's pixels
		// wherever the mask is opaque. The mask must be drawn before the xfermode is set.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// draw rectangles over the corners we want to be square
		if (squareTL)
		{
			// Each flag fills one quarter of w x h, covering that rounded corner so it stays
			// square.
			canvas.drawRect(0, 0, w / 2, h / 2, paint);
		}
		if (squareTR)
		{
			canvas.drawRect(w / 2, 0, w, h / 2, paint);
		}
		if (squareBL)
		{
			canvas.drawRect(0, h / 2, w / 2, h, paint);
		}
		if (squareBR)
		{
			canvas.drawRect(w / 2, h / 2, w, h, paint);
		}

		// set the transfer mode to SRC_IN so we retain the drawn areas from before.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

		// finally, we draw the bitmap
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return output;
	}

	/**
	 * Calcola l'altezza della status bar del dispositivo
	 * 
	 * @return
	 */
	public static int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = Application.getApplication().getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is missing, so the height is then 0.
		if (resourceId > 0)
		{
			result = Application.getApplication().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Ritorna true se e' disponibile una connessione di rete
	 * 
	 * @param context
	 *            dell'Activity da cui si fa la query
	 * @return
	 */
	public static boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as connected.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public static void resetLogin(Context mContext)
	{
		// svuotiamo il database degli utenti e le preferenze salvate,
		// in modo da tornare al punto di partenza
		RushCore.getInstance().deleteAll(User.class);

		SharedManager._instance(mContext.getString(R.string.file_preferenze)).clear();

		// The animation restarts only for the login screen in the foreground. The isAnimating
		// check keeps a running animation from being started twice.
		if (mContext instanceof LoginFragmentActivity)
		{
			// solo se l'app non e' andata in background avvio le animazioni
			if (!((LoginFragmentActivity) mContext).isAppWentToBg())
			{
				// controlliamo anche lo stato dell'animazione (se e' in corso)
				if (((LoginFragmentActivity) mContext).animate && !((LoginFragmentActivity) mContext).isAnimating)
					((LoginFragmentActivity) mContext).startLogoAnimation();
			}
			else
				Log.d(tag, "[resetLogin] not starting animation, app is in background!");
		}
		else
			Log.d(tag, "[resetLogin] not starting animation, app is in background!");
	}

}
