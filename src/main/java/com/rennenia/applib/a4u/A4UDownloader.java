/*
 * Runs as a background intent service that syncs app descriptions, ads, translations and pictures
 * from a remote sync endpoint into the local database and private image storage. onHandleIntent
 * reads a platform byte and passes it to update. update first syncs the host app itself, then the
 * other listed apps, then the front list looked up under the host id plus 4096, and may then start
 * RecomUpdater. For each listed app, updateApp replaces its rows, and a modification-time request
 * decides whether an ImageDownloader task rewrites that app's picture file. The feature-flag,
 * timeout and last-generation checks all read one SharedPreferences instance, which getPrefs loads
 * lazily.
 */
package com.rennenia.applib.a4u;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.rennenia.applib.R;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.recom.RecomUpdater;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A4UDownloader extends IntentService {

	public static final String url = "https://apps.example/mobile/sync.php";
	public static final String imgs = "https://apps.example/imgs/pic";
	public static final String imgMTime = "https://apps.example/imgs/mtime.php";
	public static final String fa4upic = "https://apps.example/fa4u/pic";
	public static final String fa4upicMTime = "https://apps.example/fa4u/mtime.php";
	public static final String RESULT_TAG = "result";
	public static final String TYPE_TAG = "type";
	public static final String HOST_APP_ID = "hostAppId";
	public static final String A4U_CONFIG_UPDATED = "a4u_config_updated";
	public static final String IMGS_STORAGE = "apps4u";
	/**
	 * Stays null until the first getPrefs call, so other code should go through getPrefs rather
	 * than read this field.
	 */
	private SharedPreferences prefs;
	/**
	 * Holds only the result of syncing the host app; when true, update broadcasts
	 * A4U_CONFIG_UPDATED.
	 */
	private boolean app_updated = false;
	/**
	 * Bit mask tested against the stored "Feat" preference.
	 */
	private int FEATURE_AUTO_RECOM_ID = 1;

	public A4UDownloader() {
		super("A4UDownloader Service");
	}

	/**
	 * The time is saved before the service starts, so shouldGenerateRecom counts the next timeout
	 * from this start.
	 */
	private void generateRecom(){
		getPrefs().edit().putLong("LAST_RECOM_GENERATION",System.currentTimeMillis()).commit();
		startService(new Intent(this,RecomUpdater.class));
	}
	private SharedPreferences getPrefs(){
		if(prefs == null)
			prefs = Settings.getPrefs(this);
		return prefs;
	}

	/**
	 * The default 86400000 ms is 24 hours; updateApp stores server values in milliseconds.
	 */
	private long getAutoRecomTimeut(){
		return getPrefs().getLong("AutoRecomTimeout", 86400000L);
	}

	private boolean shouldGenerateRecom(){
		// Example: when no generation was ever recorded the stored time is 0, so any current time
		// exceeds the 24 hour default and the first run generates.
		return (isAutoRecomEnabled() && System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0) > getAutoRecomTimeut());
	}

	private boolean isAutoRecomEnabled() {
		// The default 0xE has its lowest bit clear, so auto recommendations stay off until the
		// server stores a Feat with bit 1 set, such as 0xF.
		int feat = getPrefs().getInt("Feat", 0xE);
		return ((feat&FEATURE_AUTO_RECOM_ID) == FEATURE_AUTO_RECOM_ID);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// A missing extra gives 0, which updateApp maps to "GP".
			byte type = intent.getByteExtra("APP_TYPE", (byte) 0);
			update(this, type);
			Log.d("Starting Service", "Start");
		}
	}

	public void update(Context context, byte APP_TYPE) {

		try {
			// The host app is synced first so that the Feat and timeout preferences it may store
			// are current before updateOtherApps and the recommendation check read them.
			app_updated = updateApp(context,
					AppDescription.getIdFromPackage(context), APP_TYPE, true);

			int myId = AppDescription.getIdFromPackage(context);
			updateOtherApps(context, myId, APP_TYPE);
			// Example: host id 5 reads its front list under id 4101.
			updateFrontA4U(context, 4096 + myId, APP_TYPE);

			if (isAutoRecomEnabled() && Settings.isOnline(getApplicationContext()) && shouldGenerateRecom()) {
				generateRecom();
			}
			if (app_updated)
				sendBroadcast(new Intent(A4U_CONFIG_UPDATED));
		} catch (Exception e) {
			AppLibTracker.getInstance(context).send("Exception", "A4UD_update",
					e.getMessage(), 1L);
		}
	}

	private void updateOtherApps(Context context, int myId, byte APP_TYPE) {
		// Takes the first two characters of the locale string in upper case, e.g. "en_US" gives
		// "EN"; a shorter string throws, and update catches it.
		String lang = context.getResources().getConfiguration().locale
				.toString().substring(0, 2).toUpperCase();
		int[] appIDs = null;
		if(isAutoRecomEnabled()){
			String tmpList = getPrefs().getString("APPSFORYOULIST", "");
			// Only a stored list longer than two characters is parsed; otherwise, or when parsing
			// gives no ids, the database list for this language is used.
			if(tmpList.length() > 2)
				appIDs = AppDescription.getIDs(tmpList,myId);

		}
		if(appIDs == null || appIDs.length == 0)
			appIDs = A4UDatabase.getApps4Ulist(context, myId, lang);
		if (appIDs != null) {
			for (int appID : appIDs) {
				updateApp(context, appID, APP_TYPE, false);
				// These defaults force a download whenever the server time cannot be read: 0 is
				// less than Long.MAX_VALUE, so a missing "mtime" or a failed getLong still
				// downloads.
				long serverMTime = Long.MAX_VALUE;
				long localMTime = 0;

				JSONObject result = new JSONParser().getJSONFromUrl(imgMTime,
						new String[] { "AppId" }, new String[] { "" + appID });

				if (result != null && result.has("mtime")) {
					try {
						serverMTime = result.getLong("mtime");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					File dir = context.getDir(IMGS_STORAGE, Context.MODE_PRIVATE);
					File imageFile = new File(dir, "pic" + appID);
					// A local file modified at or after the server time skips the download.
					if (imageFile.exists())
						localMTime = imageFile.lastModified();
				}

				if (localMTime < serverMTime) {
					Log.d("DownImg", "Downloadin");
					// execute returns at once and the task is not awaited, so this loop and update
					// can finish before any picture is saved.
					new ImageDownloader(context,imgs,Bitmap.CompressFormat.PNG,appID).execute();
				} else
					Log.d("DownImg", "NOT");
			}
		}
	}
	private void updateFrontA4U(Context context, int appID, byte APP_TYPE) {
		String lang = context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
		int[] appIDs = A4UDatabase.getApps4Ulist(context,appID, lang);
		if(appIDs!=null){
			for(int id:appIDs){
				updateApp(context, id, APP_TYPE, false);
				// front pictures are stored under the id shifted by 4096
				int picId = id + 4096;
				long serverMTime = Long.MAX_VALUE;
				long localMTime = 0;

				JSONObject result = new JSONParser().getJSONFromUrl(
						fa4upicMTime, new String[] { "AppId" },
						new String[] { "" + picId });

				if (result != null && result.has("mtime")) {
					try {
						serverMTime = result.getLong("mtime");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					File dir = context.getDir(IMGS_STORAGE,
							Context.MODE_PRIVATE);
					File imageFile = new File(dir, "pic" + picId);
					if (imageFile.exists())
						localMTime = imageFile.lastModified();
				}

				if (localMTime < serverMTime) {
					Log.d("DownImg", "FA4U Downloadin");
					// The five-argument constructor captures the display metrics, so front
					// pictures are scaled down to the screen height and saved as JPEG.
					new ImageDownloader(context, fa4upic, Bitmap.CompressFormat.JPEG, picId, true).execute();
				} else
					Log.d("DownImg", "NOT");
			}
		}
	}
	/**
	 * Returns 0 if the package lookup throws.
	 */
	private int getAppVersionCode() {
		int version = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (Exception e) {
		}
		return version;
	}
	/**
	 * Returns "0" if the package lookup throws.
	 */
	private String getAppVersionName(){
		String version = "0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	private boolean updateApp(final Context context, int appID,
			byte APP_TYPE, boolean myself) {
		// The locally stored version is sent with the request, and a result type other than 1
		// means there is nothing to update.
		int ver = A4UDatabase.getAppVersion(this, appID);
		JSONObject jObj;
		JSONObject jApp;
		JSONArray translationArray;
		JSONParser jParser = new JSONParser();
		String type = "GP";
		// Values 0, 1 and 2 select the platform code; any other value keeps "GP".
		switch (APP_TYPE) {
		case 0:
			type = "GP";
			break;
		case 1:
			type = "SA";
			break;
		case 2:
			type = "AM";
			break;
		}
		try {
			// The host app is identified by package name and also sends the library and app
			// versions; other apps are identified by numeric id with myself set to "0".
			if (myself) {
				String packageName = context.getPackageName();
				int applibVersion = getResources().getInteger(
						R.integer.applib_version); 
				int appVersionCode = getAppVersionCode();
				String appVersionName = getAppVersionName();
				jObj = jParser.getJSONFromUrl(
						url,
						new String[] { "Package",
								"ver", "myself",
								"Platform","ApplibVersion","versionCode","versionName" },
						new String[] { packageName + "", ver + "", "1", type,applibVersion+"",appVersionCode+"",appVersionName });
			} else{
				jObj = jParser.getJSONFromUrl(url, new String[] {
						"appid", "ver",
						"myself", "Platform" }, new String[] {
						appID + "", ver + "", "0", type });
			}
			// A null response or a missing result object throws here, and the catch below turns
			// that into false.
			if (jObj.getJSONObject(RESULT_TAG).getInt(TYPE_TAG) == 1) {
				jApp = jObj.getJSONObject("app");
				AppDescription app;
				if (myself)
					app = AppDescription.myself(jApp);
				else
					app = AppDescription.otherApp(jApp);
				// The old row is deleted before the insert, so a re-sync replaces the app row
				// instead of adding a second one.
				A4UDatabase.execSQL(context, app.getDeleteAppQuerry());
				A4UDatabase.insert(context, "Apps",
						app.getContentValues());
				
				if(myself){
					if(jApp!=null){
						// AutoRecomTimeout is rewritten only when Feat is present; the server
						// sends seconds, e.g. 3600 is stored as 3600000, and when it is absent the
						// timeout resets to 24 hours.
						if(jApp.has("Feat")){
							int feat = jApp.getInt("Feat");
							getPrefs().edit().putInt("Feat", feat).commit();
							if(jApp.has("AutoRecomTimeout"))
								getPrefs().edit().putLong("AutoRecomTimeout", jApp.getLong("AutoRecomTimeout")*1000).commit();
							else
								getPrefs().edit().putLong("AutoRecomTimeout", 86400000L).commit();
						}
						if(jApp.has("UpdateDelay"))
							getPrefs().edit().putLong("UpdateDelay", jApp.getLong("UpdateDelay")*1000).commit();

					}
					// The whole ads table is cleared before inserting; a malformed ad entry is
					// logged and skipped without stopping the rest.
					if (jObj.has("ads")) {
						A4UDatabase.execSQL(context, "DELETE FROM Advertisments");
						JSONArray adsArray = jObj.getJSONArray("ads");
						for (int i = 0; i < adsArray.length(); i++) {
							try {
								A4UDatabase.insert(context, "Advertisments",
										new AdProvider(adsArray.getJSONObject(i)).getContentValues());
							} catch (JSONException e1) {
								Log.e("Ads", "Error encoding ads: " + e1.getLocalizedMessage());
							}
						}
					}
				}
				// All translations are added to the app first, then its old translation rows are
				// deleted, and new rows are inserted only if values is not null.
				if (jObj.has("trans")) {
					translationArray = jObj.getJSONArray("trans");
					for (int i = 0; i < translationArray.length(); i++) {
						app.addTranslations(translationArray.getJSONObject(i));
					}
					A4UDatabase.execSQL(context,
							app.getDeleteTranslationsQuerry());
					ContentValues[] values = app.getTranslationcContentValues();
					if(values!=null)
						A4UDatabase.insert(context, "Translations",values);
				}
				// True only when the server reported type 1 and the rows were written; for the
				// host app this drives the config broadcast.
				return true;
			} else {
				Log.d("Downloader ", "Nothing to update");
				return false;
			}
		} catch (Exception e) {
			Log.w("Downloader err", "Error durning download: "+e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * The bounds-only decode reads the header inside a 32 KB mark so the stream can be reset for
	 * the real decode. Example: a 1000x600 image requested at 200x200 gives min(5, 3) = 3. A width
	 * or height of 0 or less decodes at full size.
	 */
	private static Bitmap createScaledBitmapFromStream(InputStream s, int width, int height) {
		final BufferedInputStream is = new BufferedInputStream(s, 32*1024);
		try {
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
				decodeBoundsOptions.inJustDecodeBounds = true;
				is.mark(32*1024);
				BitmapFactory.decodeStream(is,null,decodeBoundsOptions);
				is.reset();

				int originalWidth = decodeBoundsOptions.outWidth;
				int originalHeight = decodeBoundsOptions.outHeight;

				// largest sample size that keeps both sides at least the requested size
				decodeOptions.inSampleSize = Math.max(1, Math.min(originalWidth / width, originalHeight / height));
			}

			return BitmapFactory.decodeStream(is, null, decodeOptions);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}
	/**
	 * Fetches dirURL followed by the id, decodes it, optionally scales it, and writes it into
	 * private storage as "pic" plus the id.
	 */
	private static class ImageDownloader extends AsyncTask<Void, Void, Bitmap>{
		private String dirURL;
		private Bitmap.CompressFormat format;
		private Context mContext;
		/**
		 * Stays null for the four-argument constructor, which turns off screen-height scaling.
		 */
		DisplayMetrics metr = null;
		private int appId;
		public ImageDownloader(Context context,String dirURL,Bitmap.CompressFormat format,int appId){
			mContext = context;
			this.appId = appId;
			this.dirURL = dirURL;
			this.format = format;
		}
		public ImageDownloader(Context context,String dirURL,Bitmap.CompressFormat format,int appId,boolean temp){
			mContext = context;
			this.appId = appId;
			this.dirURL = dirURL;
			this.format = format;
			metr = context.getResources().getDisplayMetrics();
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap=null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(dirURL+appId);
				HttpResponse response;
				response = client.execute(httpget);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						bitmap = BitmapFactory.decodeStream(instream);
						if (instream != null) {
							instream.close();
						}
						entity.consumeContent();
						// Scales only images taller than the screen, keeping the aspect ratio.
						// Example: 800x2000 on a 1600-pixel-high screen gives ratio 0.4, so the
						// result is 640x1600.
						if(metr!=null && bitmap!=null && bitmap.getHeight()>metr.heightPixels){
							float aspectRatio = (float) bitmap.getWidth()/bitmap.getHeight();
							int height = metr.heightPixels;
							int width = (int) (height*aspectRatio);
							bitmap = Bitmap.createScaledBitmap(bitmap,width,height,false);
						}
					}
				}
			} catch (ClientProtocolException e) {
				Log.w("DownImg", "Error during download: " + e.getLocalizedMessage());
			} catch (IOException e) {
				Log.w("DownImg", "Error during download: " + e.getLocalizedMessage());
			} catch (Exception e){
				Log.w("DownImg", "Error during download: " + e.getLocalizedMessage());
			}
			// The file is replaced only after a successful decode, so a failed download keeps the
			// old picture. The new file's modification time becomes the local time compared on the
			// next sync.
			if(bitmap!=null){
				try {
					File dir = mContext.getDir(IMGS_STORAGE, Context.MODE_PRIVATE);
					new File(dir,"pic"+appId).delete();
					File pictureFile = new File(dir,"pic"+appId);

					FileOutputStream fos = new FileOutputStream(pictureFile);
					try {
						// Quality 100 is the highest JPEG quality; PNG is lossless and ignores
						// this value.
						bitmap.compress(format, 100, fos);
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					Log.w("DownImg", "Error saving picture: " + e.getLocalizedMessage());
				}

			}
			// Returns null in every case, so onPostExecute always receives null; the saved file is
			// the only output.
			return null;
		}		 
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}
		 
	}
}
