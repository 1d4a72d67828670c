package ie.evtenia.rpa.luas.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class containing general methods
 */
public class Utils {

    /**
     * Converts InputStream to String
     *
     * @param inputStream The InputStream that woud be converted
     * @return The input stream data
     */
    public static String convertStreamToString(final InputStream inputStream) {
        if (inputStream != null) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
            } catch (IOException e) {
                // the data read so far is returned
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return stringBuilder.toString();
        } else {
            return "";
        }
    }

    public static class DataFromTheServerResultWrapper {

        private final InputStream inputStream;
        private final boolean wasConnectionError;

        DataFromTheServerResultWrapper(InputStream inputStream, boolean wasConnectionError) {
            this.inputStream = inputStream;
            this.wasConnectionError = wasConnectionError;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public boolean wasConnectionError() {
            return wasConnectionError;
        }
    }

    /**
     * Gets the data from server
     *
     * @param urlString The url of the data server
     * @return wrapper with the InputStream of the data (null on failure) and whether a connection error occurred
     */
    public static DataFromTheServerResultWrapper getDataFromServer(String urlString) {
        InputStream inputStream = null;
        boolean wasConnectionError = false;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {
                inputStream = urlConnection.getInputStream();
            } else {
                Log.d("Wrong response code : " + responseCode);
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            Log.d("MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            wasConnectionError = true;
            Log.d("IOException");
            e.printStackTrace();
        }
        return new DataFromTheServerResultWrapper(inputStream, wasConnectionError);
    }
}
