package ie.evtenia.rpa.luas.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.data.TramStopList;
import ie.evtenia.rpa.luas.parser.TramParser;
import ie.evtenia.rpa.luas.parser.TramStopListParserHandler;
import ie.evtenia.rpa.luas.parser.TramStopListParserListener;
import ie.evtenia.rpa.luas.screens.tabhost.LuasTabActivity;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.NetworkConnector;
import ie.evtenia.rpa.luas.utils.ServerUrl;
import ie.evtenia.rpa.luas.utils.SimpleCrypto;
import ie.evtenia.rpa.luas.utils.TramDialogs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Splash Screen is used to retrieve data regarding all tram stops and lines from the server.
 * Once this data is retrieved, {@link TramStopListParserHandler} is used to parse the
 * Tram Stops and lines.
 * Upon finishing this parsing process, the resulting list of all tram stops and lines is saved
 * in {@link TramScheduleApplication} for use elsewhere in the application.
 * 
 */
public class SplashScreenActivity extends Activity {

    /** application state used on tablets/ phones (in case of orientation change) */
    private boolean isVisible = false;

    /** A result that arrived while paused, with its task, handled at the next onResume. */
    private GetDataTask mPausedTask;
    private GetDataTaskResultWrapper mPausedResult;

    /** Time to display the splash screen in milliseconds. */
    private static final int SPLASH_DISPLAY_LENGHT = 1000;
    /** Request permission location code. */
    private static final int REQUEST_PERMISSION_CODE = 52;
    
    /**
     * This is the activity itself, used by the task and the dialog after onCreate returns.
     */
    private Context mContext;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
            
        setContentView(R.layout.activity_splash);
        
        ((TramScheduleApplication)getApplication()).generateSessionUUID();
        mContext = this;
        
        // Starts immediately when a list is already held. The fetch below is still scheduled
        // either way.
        if (((TramScheduleApplication) getApplication()).getTramStopList() != null) {
            /**
             * If the application state is not null, the stop list is already loaded.
             */
            Log.d("Start without loading data");

            safeStartLuasTabActivity();
        }
        
        final ServerUrl.StopListUrlBuilder builder = new ServerUrl.StopListUrlBuilder();
        final String url = builder.build().getCurrentUrl();
        // Headers come from a second builder instance, given this activity as context.
        final Map<String, String> headers = new ServerUrl.StopListUrlBuilder().build()
                .getHeaders(this);
        Log.d(url);
        
        // Run an asynchronous task which will retrieve the current data regarding the Luas Tram
        // Lines and stops from the provided server.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is bound to the main looper because onCreate runs there. The task
                // therefore starts on the main thread 1000 ms after onCreate.
                GetDataTask task = new GetDataTask(url, headers);
                task.execute();

            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    /**
     * When the permission is missing, the tab activity starts later from
     * onRequestPermissionsResult instead.
     */
    private void safeStartLuasTabActivity() {
        if (hasLocationPermissions()) {
            startLuasTabActivity();
        } else {
            requestLocationPermissions();
        }
    }

    private boolean hasLocationPermissions() {
        int hasLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return hasLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[] {Manifest.permission
                        .ACCESS_FINE_LOCATION},
                REQUEST_PERMISSION_CODE);
    }

    private void startLuasTabActivity() {
        Intent intent = new Intent(mContext, LuasTabActivity.class);
        mContext.startActivity(intent);
        // Removes the splash from the back stack, so Back does not return to it.
        finish();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // The connection-error dialog is shown from onPostExecute. Any other id returns null.
        switch (id) {
        case TramDialogs.DIALOG_INTERNET_ERROR:
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String title = getString(R.string.dialog_connection_error_title);
            String positive = getString(R.string.dlg_positive_btn);
            // Not cancelable, so the user must press the button, which closes both activities.
            builder.setTitle(title).setCancelable(false)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            getAppInstance().finishAditionalActivity();

                            SplashScreenActivity.this.finish();
                        }
                    });
            dialog = builder.create();
            break;
        }
        return dialog;
    }
    
    private TramScheduleApplication getAppInstance() {
        return (TramScheduleApplication) this.getApplication();
    }

    /**
     * requestCode and grantResults are not checked, so denial also continues to the tab activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // the application cannot request location update without location based permissions
        startLuasTabActivity();
    }

    /** Static class to hold results of the data parsing. */
    public static final class GetDataTaskResultWrapper {
        /**
         * Null whenever wasConnectionError is true. In this class wasDecryptionError is always
         * passed false.
         */
        final private String decryptedString;
        final private boolean wasConnectionError;
        final private boolean wasDecryptionError;

        public GetDataTaskResultWrapper(String decryptedString, boolean wasConnectionError,
                boolean wasDecryptionError) {
            this.decryptedString = decryptedString;
            this.wasConnectionError = wasConnectionError;
            this.wasDecryptionError = wasDecryptionError;
        }

        public String getDecryptedString() {
            return decryptedString;
        }
        public boolean wasConnectionError() {
            return wasConnectionError;
        }
        public boolean wasDecryptionError() {
            return wasDecryptionError;
        }
    }
    
    private class GetDataTask extends AsyncTask<Void, Void, GetDataTaskResultWrapper> {
        private Map<String, String> mHeaders;
        private String mUrl;

        GetDataTask(String url, Map<String, String> headers) {
            this.mUrl = url;
            this.mHeaders = headers;
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(GetDataTaskResultWrapper result) {
            super.onPostExecute(result);
            // Results arriving while paused are kept and handled when the splash resumes.
            if (!isVisible) {
                mPausedTask = this;
                mPausedResult = result;
                return;
            }
            
            // Checked first because the decrypted string is null after a connection error.
            if (result.wasConnectionError()) {
                showDialog(TramDialogs.DIALOG_INTERNET_ERROR);

            } else {
                // parse() runs on the main thread here, so this callback may touch views directly.
                TramStopListParserListener listener = new TramStopListParserListener() {
                    @Override
                    public void onStopsParsed(TramStopList tramStopList) {
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        ((TramScheduleApplication) getApplication())
                        .setTramStopList(tramStopList);
                        
                        safeStartLuasTabActivity();
                    }
                };
                
                TramStopListParserHandler handler =
                        new TramStopListParserHandler();
                handler.addListener(listener);
                TramParser parser = new TramParser(handler);
                //Create a stream out of the String which is produced by the asynchronous task.
                InputStream stream =
                        new ByteArrayInputStream(result.getDecryptedString().getBytes());
                // getBytes uses the platform default charset. A parse error shows the
                // connection-error dialog, as no stop list can be had.
                try {
                    parser.parse(stream);
                } catch (SAXException e) {
                    e.printStackTrace();
                    showDialog(TramDialogs.DIALOG_INTERNET_ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    showDialog(TramDialogs.DIALOG_INTERNET_ERROR);
                }
            }
        }

        @Override
        protected GetDataTaskResultWrapper doInBackground(Void... params) {

            Log.d("Start loading data");
            NetworkConnector connector = new NetworkConnector();
            try {
                connector.addHeaders(mHeaders);
                // Runs on the background thread, because network calls are not allowed on the main
                // thread.
                String data = connector.request(mUrl);

                // Only URISyntaxException and IOException are mapped to a connection error. Any
                // other exception from the request or decryption escapes the task.
                String decryptedData = SimpleCrypto.decrypt(mContext, data);

                return new GetDataTaskResultWrapper(decryptedData, false, false);

            } catch (URISyntaxException e) {
                Log.e("URISyntaxException : " + e.getMessage());
            } catch (IOException e) {
                Log.e("IOException : " + e.getMessage());
            }
            // Reached only after one of the caught exceptions.
            return new GetDataTaskResultWrapper(null, true, false);

        }
    }
    

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // Gates onPostExecute, so results are handled only while this activity is in the
        // foreground.
        isVisible = true;
        if (mPausedTask != null) {
            GetDataTask task = mPausedTask;
            mPausedTask = null;
            task.onPostExecute(mPausedResult);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }
}
