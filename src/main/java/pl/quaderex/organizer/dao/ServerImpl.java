package pl.quaderex.organizer.dao;

import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class ServerImpl {

    /**
     * The system property that points every server URL at another address (for example a local
     * server in runs and tests); unset, the given URL stays.
     */
    public static final String SERVER_PROPERTY = "organizer.server";

    /**
     * Gson maps only fields marked with @Expose, as the models expect.
     */
    public static RestAdapter getGsonRestAdapter(String serverUrl) {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty(SERVER_PROPERTY, serverUrl))
                .setConverter(new GsonConverter(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                .build();
    }
}
