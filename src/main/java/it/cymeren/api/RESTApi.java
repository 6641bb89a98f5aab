/*
 * Wraps each server endpoint in a static method that fills a parameter map, posts it through
 * HTTPClient and turns the reply into an HttpServerResponse holding an error text, an optional
 * server code, a success string or an entity. Nearly every request carries the access token from
 * Utility and the device id from Costanti; recoverPwd sends only the email. A reply is read either
 * as the literal string "true" for plain actions, or as JSON in which a non-null "error" marks
 * failure and whose other fields Gson maps onto model classes. Several read calls replace the
 * matching RushORM table on success and, on a null reply or an IOException/JSONException, fall
 * back to what is stored locally, so callers can still show cached content next to the error text.
 * Each call returns only after HTTPClient returns, so it blocks its caller.
 */
package it.cymeren.api;

import co.uk.rushorm.core.RushCore;
import co.uk.rushorm.core.RushSearch;

import com.google.gson.Gson;

import it.cymeren.async.AsyncNotification;
import it.cymeren.omniaapp.R;
import it.cymeren.omniaapp.model.Bacheca;
import it.cymeren.omniaapp.model.Event;
import it.cymeren.omniaapp.model.Events;
import it.cymeren.omniaapp.model.Foto;
import it.cymeren.omniaapp.model.FotoDays;
import it.cymeren.omniaapp.model.GalleryFoto;
import it.cymeren.omniaapp.model.GalleryFotoDays;
import it.cymeren.omniaapp.model.GalleryVideo;
import it.cymeren.omniaapp.model.HttpServerResponse;
import it.cymeren.omniaapp.model.Info;
import it.cymeren.omniaapp.model.Stato;
import it.cymeren.omniaapp.model.User;
import it.cymeren.utility.Application;
import it.cymeren.utility.Costanti;
import it.cymeren.utility.Log;
import it.cymeren.utility.SharedManager;
import it.cymeren.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and one constant, and each method builds its own HttpServerResponse
 * per call, so there is no instance state to set up or reset between calls.
 */
public class RESTApi {

    /**
     * Log tag built from the fully qualified class name; each message adds the method name in
     * brackets so output can be filtered per endpoint.
     */
    private static final String tag = RESTApi.class.getName();

    /**
     * Signs in with email and password and, on success, makes the returned user the single stored
     * User row. A server-rejected login always gives a null entity plus the server error text and
     * optional code. A null body, a Gson null result or a caught exception gives a locally defined
     * error string plus whatever User is already stored, which may itself be null if nobody has
     * logged in before.
     */
    public static HttpServerResponse login_v2(String email,String password){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("email", email);
        postParameters.put("password", password);
        postParameters.put("id_device", Costanti.DEVICE_ID);
        postParameters.put("os", Costanti.DEVICE_OS);
        try {
            // HTTPClient.post returns the body as a string or null; the null case is handled after
            // this if block, and transport or parse failures go to the catch blocks below.
            String loginResponse =  HTTPClient.post("/api/tokenUsers/accesso", postParameters);
            if (loginResponse!=null) {
                Log.d(tag, "[login_v2] HTTPClient Response: " + loginResponse);
                JSONObject jsonObject = new JSONObject(loginResponse);
                // isNull is true both when "error" is missing and when it is JSON null, so
                // {"user":{...}} and {"error":null,"user":{...}} both take the success branch.
                if (jsonObject.isNull("error")) {
                    // Only the nested "user" object is mapped; a success reply without a "user"
                    // key makes getJSONObject throw JSONException, which ends in the catch_msg
                    // fallback with the previously stored user.
                    User user = new Gson().fromJson(jsonObject.getJSONObject("user").toString(), User.class);
                    if (user!=null) {
                        // Clearing the table before saving leaves one User row after each
                        // successful login, which is the row the findSingle fallbacks in this
                        // method return.
                        RushCore.getInstance().deleteAll(User.class);
                        user.save();
                        Log.d(tag, "[login_v2] Logged User: " +
                                user.getUsername() + " - " + user.getId_device());
                        response.setError(null);
                        response.setEntity(user);
                        return response;
                    }
                    // Gson produced no object: report user_null_msg but still hand back the stored
                    // user.
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(new RushSearch().findSingle(User.class));
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    // The optional "codice" travels beside the error text; when it is absent or
                    // JSON null, setCode is not called here and the response keeps its existing
                    // code.
                    if (!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            // No body at all: report response_null but return the cached user so the caller can
            // keep working from local data.
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(new RushSearch().findSingle(User.class));
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after an IOException from the transport or a JSONException from parsing; both
        // are only printed, and the caller gets the generic catch_msg text with the cached user.
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(new RushSearch().findSingle(User.class));
        return response;
    }

    /**
     * Sends a new username, password and email for the current token and device, and expects the
     * bare string "true" on success, which is copied into the success field. A JSON reply with a
     * non-null "error" returns that text; any other reply, including JSON with no error, falls
     * through to catch_msg just like an exception. The password goes under the key "pass" here,
     * not "password" as in login_v2.
     */
    public static HttpServerResponse updateUserData(String username,String password,String email){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("username",username);
        postParameters.put("pass",password);
        postParameters.put("id_device",Costanti.DEVICE_ID);
        postParameters.put("email", email);
        try {
            String updateUserData = HTTPClient.post("/api/villageUsers/updateUserData", postParameters);
            // A null body is checked first so the equals call below never runs on null.
            if (updateUserData==null){
                response.setError(Application.getApplication().getString(R.string.response_null));
                response.setEntity(null);
                return response;
            }
            // The success test is an exact string match, so a body such as " true" or "true\n" is
            // handed to new JSONObject instead, which throws JSONException because it does not
            // start with a brace, and the method ends with catch_msg.
            if (updateUserData.equals("true")){
                Log.d(tag, "[updateUserData] Server Response per recoverPwd: "+updateUserData);
                response.setSuccess(updateUserData);
                response.setError(null);
                response.setEntity(null);
                return response;
            }
            JSONObject jsonObject = new JSONObject(updateUserData);
            if (!jsonObject.isNull("error")){
                String error = jsonObject.getString("error");
                response.setError(error);
                response.setEntity(null);
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Ends the session for this token and device. The reply "true" sets success and leaves error
     * unset; a JSON reply without an error also returns a null error, with success explicitly
     * null, so a caller checking only the error field treats both as a successful logout. This
     * method does not delete the stored User row or the token; only the server call is made.
     */
    public static HttpServerResponse logout(){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        try {
            String logoutResponse =  HTTPClient.post("/api/tokenUsers/logout", postParameters);
            if (logoutResponse!=null) {
                // Plain-text success is tested before JSON parsing, since "true" is not a JSON
                // object and would throw JSONException.
                if (logoutResponse.equals("true")){
                    response.setSuccess(logoutResponse);
                    return response;
                }
                JSONObject jsonObject = new JSONObject(logoutResponse);
                if (jsonObject.isNull("error")) {
                    if (logoutResponse != null) {
                        response.setError(null);
                        response.setEntity(null);
                        response.setSuccess(null);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(null);
                    response.setSuccess(null);
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    // Unlike most methods here, setCode is always called below, with null when
                    // "codice" is missing or JSON null.
                    String codice = jsonObject.isNull("codice") ? null : jsonObject.getString("codice");
                    response.setError(error);
                    response.setCode(codice);
                    response.setEntity(null);
                    return response;
                }
            }
            // Null body: only the error text is set; logout keeps no cached entity, so there is no
            // local fallback here.
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(null);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        response.setSuccess(null);
        return response;
    }

    /**
     * Fetches the structure information; the whole reply body, not a nested key, is mapped onto
     * Info. On success the Info table is cleared and the fresh object saved, and that stored row
     * is what the findSingle fallbacks return when the network or parsing fails later.
     */
    public static HttpServerResponse getInfo(){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        try {
            String getInfo = HTTPClient.post("/api/strutturas/getInfo", postParameters);
            if (getInfo!=null) {
                JSONObject jsonObject = new JSONObject(getInfo);
                if (jsonObject.isNull("error")) {
                    // Gson reads the raw string again rather than the parsed JSONObject; JSON
                    // fields with no matching field in Info are ignored by Gson.
                    Info info = new Gson().fromJson(getInfo, Info.class);
                    Log.d(tag, "[getInfo] Info: " + (info.getStruttura() != null ? info.getStruttura().getNome() : null));
                    if (info!=null) {
                        RushCore.getInstance().deleteAll(Info.class);
                        info.save();
                        response.setError(null);
                        response.setEntity(info);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(new RushSearch().findSingle(Info.class));
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    // Here the code defaults to the empty string, so callers get "" rather than
                    // the previous code when the server omits "codice".
                    String codice = "";
                    if(!jsonObject.isNull("codice")) {
                        codice = jsonObject.getString("codice");
                    }
                    response.setCode(codice);
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            // Null body: report response_null with the last stored Info, which is null if getInfo
            // has never succeeded.
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(new RushSearch().findSingle(Info.class));
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(new RushSearch().findSingle(Info.class));
        return response;
    }

    /**
     * Loads a page of board content. first, num and t are optional: each is sent only when
     * non-null and non-empty, so getBachecaContent("", "10", null) posts just token, num=10 and
     * id_device. The mapped Bacheca replaces the stored one, and every failure except a
     * server-reported error returns the last stored Bacheca.
     */
    public static HttpServerResponse getBachecaContent(String first, String num, String t){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        // The null check comes before equals so a null argument is skipped instead of throwing; an
        // empty string is treated the same as null.
        if (first!=null && !first.equals("")) postParameters.put("first",first);
        if (num!=null && !num.equals("")) postParameters.put("num",num);
        postParameters.put("id_device",Costanti.DEVICE_ID);
        if (t!=null && !t.equals("")) postParameters.put("t",t);
        try {
            String getBachecaInfo = HTTPClient.post("/api/bachecas/getBachecaContent", postParameters);
            if (getBachecaInfo!=null) {
                JSONObject jsonObject = new JSONObject(getBachecaInfo);
                if (jsonObject.isNull("error")) {
                    // The whole body maps onto Bacheca, including the paging values that are
                    // logged on the next line.
                    Bacheca bachecaInfo = new Gson().fromJson(getBachecaInfo, Bacheca.class);
                    Log.d(tag, "[getBachecaContent] Bacheca Info: " + bachecaInfo.getFirst()+" - "+bachecaInfo.getNum());
                    if (bachecaInfo!=null) {
                        // Only the latest page is kept locally: fetching a second page deletes the
                        // stored first one, so the offline fallback shows whichever page was
                        // fetched last.
                        RushCore.getInstance().deleteAll(Bacheca.class);
                        bachecaInfo.save();
                        response.setError(null);
                        response.setEntity(bachecaInfo);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(new RushSearch().findSingle(Bacheca.class));
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(new RushSearch().findSingle(Bacheca.class));
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(new RushSearch().findSingle(Bacheca.class));
        return response;
    }

    /**
     * Posts a text status under "testo" and returns the server reply mapped as Stato. Nothing is
     * saved locally, and each failure path returns a null entity, so callers must handle a null
     * entity alongside the error text.
     */
    public static HttpServerResponse pushStato(String stato){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device",Costanti.DEVICE_ID);
        postParameters.put("testo",stato);
        try {
            String pushStato = HTTPClient.post("/api/bachecas/pushStato", postParameters);
            if (pushStato!=null) {
                JSONObject jsonObject = new JSONObject(pushStato);
                if (jsonObject.isNull("error")) {
                    // The reply is mapped as a whole onto Stato; only its username and value are
                    // read here, for the log line.
                    Stato statoResponse = new Gson().fromJson(pushStato, Stato.class);
                    Log.d(tag, "[pushStato] Stato Info: " + statoResponse.getUsername()+" - "+statoResponse.getValue());
                    if (statoResponse!=null) {
                        response.setError(null);
                        response.setEntity(statoResponse);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(null);
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            // Null body: no cached fallback exists for a posted status, so the entity stays null.
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(null);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Uploads one or more base64-encoded photos in one multipart request and returns the server
     * reply as a Stato. An empty array sends only token and device id; a null array throws
     * NullPointerException in the loop, before the try block, so it reaches the caller.
     */
    public static HttpServerResponse pushFotos(String[] base64Fotos){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        for (int i=0;i<base64Fotos.length;i++){
            // Only the first photo has a key without a digit: three photos become "foto", "foto1"
            // and "foto2". The keys must stay in this order and form to match what the endpoint
            // reads.
            postParameters.put(i == 0 ? "foto" : "foto" + i, base64Fotos[i]);
        }
        try {
            // Uses HTTPClient.multipartPost instead of post; the reply is then handled exactly as
            // in pushStato, with the same null-entity results on every failure.
            String pushFoto = HTTPClient.multipartPost("/api/bachecas/pushFoto", postParameters);
            if (pushFoto!=null) {
                JSONObject jsonObject = new JSONObject(pushFoto);
                if (jsonObject.isNull("error")) {
                    Stato fotoResponse = new Gson().fromJson(pushFoto, Stato.class);
                    Log.d(tag, "[pushStato] Stato Info: " + fotoResponse.getUsername() + " - " + fotoResponse.getValue());
                    if (fotoResponse!=null) {
                        response.setError(null);
                        response.setEntity(fotoResponse);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(null);
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(null);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Same request building and reply handling as the overload above, but passes the
     * AsyncNotification on to HTTPClient.multipartPost. Both overloads hit the same endpoint, so
     * key naming and parsing changes must be made in both.
     */
    public static HttpServerResponse pushFotos(AsyncNotification asyncNotification, String[] base64Fotos){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        for (int i=0;i<base64Fotos.length;i++){
            postParameters.put(i == 0 ? "foto" : "foto" + i, base64Fotos[i]);
        }
        try {
            String pushFoto = HTTPClient.multipartPost(asyncNotification, "/api/bachecas/pushFoto", postParameters);
            if (pushFoto!=null) {
                JSONObject jsonObject = new JSONObject(pushFoto);
                if (jsonObject.isNull("error")) {
                    Stato fotoResponse = new Gson().fromJson(pushFoto, Stato.class);
                    Log.d(tag, "[pushFotos] Stato Info: " + fotoResponse.getUsername() + " - " + fotoResponse.getValue());
                    if (fotoResponse!=null) {
                        response.setError(null);
                        response.setEntity(fotoResponse);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(null);
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(null);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Adds a comment, sent as "testo", to the board post identified by bid. Success is the bare
     * "true"; a JSON error yields its text and optional code; any other reply ends in catch_msg.
     * The comment text is written to the debug log before the request.
     */
    public static HttpServerResponse pushCommento(String bid, String commento){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        Log.d(tag, "[pushCommento] Commento: " + commento);
        postParameters.put("testo", commento);
        postParameters.put("bid", bid);
        try {
            String pushCommento =  HTTPClient.post("/api/bacheca_comments/pushCommento", postParameters);
            // Null body is reported before the string comparison, so equals is never called on
            // null.
            if (pushCommento==null){
                response.setError(Application.getApplication().getString(R.string.response_null));
                response.setEntity(null);
                return response;
            }
            if (pushCommento.equals("true")){
                response.setSuccess(pushCommento);
                response.setError(null);
                response.setEntity(null);
                return response;
            }
            // Reached only when the body is not exactly "true"; a JSON object without a non-null
            // "error" skips the if block and ends in the catch_msg fallback.
            JSONObject jsonObject = new JSONObject(pushCommento);
            if (!jsonObject.isNull("error")){
                String error = jsonObject.getString("error");
                if(!jsonObject.isNull("codice")){
                    String codice = jsonObject.getString("codice");
                    response.setCode(codice);
                }
                response.setError(error);
                response.setEntity(null);
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Asks the server to disable the board post bid, using the same "true" or JSON-error protocol
     * as pushCommento. The stored Bacheca is not touched, so a cached page can still list the post
     * until getBachecaContent runs again.
     */
    public static HttpServerResponse disablePost(String bid){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        postParameters.put("bid",bid);
        try {
            String disablePost = HTTPClient.post("/api/bachecas/disable", postParameters);
            if (disablePost==null){
                response.setError(Application.getApplication().getString(R.string.response_null));
                response.setEntity(null);
                return response;
            }
            // Only the exact body "true" is success; the string is passed back to the caller as
            // the success value.
            if (disablePost.equals("true")){
                Log.d(tag, "[disablePost] Esito DisablePost?: "+disablePost);
                response.setSuccess(disablePost);
                response.setError(null);
                response.setEntity(null);
                return response;
            }
            JSONObject jsonObject = new JSONObject(disablePost);
            if (!jsonObject.isNull("error")){
                String error = jsonObject.getString("error");
                if(!jsonObject.isNull("codice")){
                    String codice = jsonObject.getString("codice");
                    response.setCode(codice);
                }
                response.setError(error);
                response.setEntity(null);
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Disables a single comment, identified by bcid, with the same "true" or JSON-error protocol
     * as disablePost; no local data is changed.
     */
    public static HttpServerResponse disableCommento(String bcid){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        postParameters.put("bcid",bcid);
        try {
            String disableCommento = HTTPClient.post("/api/bachecaComments/disable", postParameters);
            if (disableCommento==null){
                response.setError(Application.getApplication().getString(R.string.response_null));
                response.setEntity(null);
                return response;
            }
            if (disableCommento.equals("true")){
                Log.d(tag, "[disableCommento] Disable Commento: "+disableCommento);
                response.setSuccess(disableCommento);
                response.setError(null);
                response.setEntity(null);
                return response;
            }
            JSONObject jsonObject = new JSONObject(disableCommento);
            if (!jsonObject.isNull("error")){
                String error = jsonObject.getString("error");
                if(!jsonObject.isNull("codice")){
                    String codice = jsonObject.getString("codice");
                    response.setCode(codice);
                }
                response.setError(error);
                response.setEntity(null);
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Sends the push id for this token and device. Only when the server answers "true" is the
     * current access token written to the preferences file under the push_village_token key, so a
     * failed or rejected update leaves the previously stored value in place.
     */
    public static HttpServerResponse updatePushId(String id_push){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        postParameters.put("id_push",id_push);
        try {
            String updatePushId = HTTPClient.post("/api/tokenUsers/updatePushId", postParameters);
            if (updatePushId==null){
                response.setError(Application.getApplication().getString(R.string.response_null));
                response.setEntity(null);
                return response;
            }
            if (updatePushId.equals("true")){
                // The stored value is the access token read at this moment, not the push id that
                // was sent; it records which token the push id was last registered with.
                SharedManager.
                        _instance(Application.getApplication().getString(R.string.file_preferenze))
                        .put(Application.getApplication().getString(R.string.push_village_token),
                                Utility.getAccessToken(Application.getApplication()));
                Log.d(tag, "[updatePushId] PushIdUpdated: "+updatePushId);
                response.setSuccess(updatePushId);
                response.setError(null);
                response.setEntity(null);
                return response;
            }
            JSONObject jsonObject = new JSONObject(updatePushId);
            if (!jsonObject.isNull("error")){
                String error = jsonObject.getString("error");
                if(!jsonObject.isNull("codice")){
                    String codice = jsonObject.getString("codice");
                    response.setCode(codice);
                }
                response.setError(error);
                response.setEntity(null);
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Loads the list of days that have photos. On success the FotoDays table is replaced by the
     * items of the mapped GalleryFotoDays, saved as a list through RushCore. Every fallback
     * rebuilds a GalleryFotoDays with t set to "" and items from all stored FotoDays rows, so the
     * caller gets a non-null gallery in every case except a server-reported error.
     */
    public static HttpServerResponse getFotoDays(){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        try {
            String fotoDays = HTTPClient.post("/api/strutturaMedias/getFotoDays", postParameters);
            if (fotoDays!=null) {
                Log.d(tag, "[getFotoDays] HTTPClient Response: " + fotoDays);
                JSONObject jsonObject = new JSONObject(fotoDays);
                if (jsonObject.isNull("error")) {
                    // The parsed JSONObject is turned back into a string for Gson; the whole reply
                    // maps onto GalleryFotoDays.
                    GalleryFotoDays galleryFotoDays = new Gson().fromJson(jsonObject.toString(), GalleryFotoDays.class);
                    if (galleryFotoDays!=null) {
                        // Deletes FotoDays rows rather than any wrapper rows, matching the items
                        // list saved on the next line.
                        RushCore.getInstance().deleteAll(FotoDays.class);
                        RushCore.getInstance().save(galleryFotoDays.getItems());
                        Log.d(tag, "[getFotoDays] Gallery Foto Days size: " + galleryFotoDays.getItems().size());
                        response.setError(null);
                        response.setEntity(galleryFotoDays);
                        return response;
                    }
                    // Cached copy: t is set to "" and every stored FotoDays row is used, since
                    // there is no server value for t here.
                    GalleryFotoDays gfd = new GalleryFotoDays();
                    gfd.setT("");
                    gfd.setItems(new RushSearch().find(FotoDays.class));
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(gfd);
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            // Null body: returns the cached days with the user_null_msg text.
            GalleryFotoDays gfd = new GalleryFotoDays();
            gfd.setT("");
            gfd.setItems(new RushSearch().find(FotoDays.class));
            response.setError(Application.getApplication().getString(R.string.user_null_msg));
            response.setEntity(gfd);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GalleryFotoDays gfd = new GalleryFotoDays();
        gfd.setT("");
        gfd.setItems(new RushSearch().find(FotoDays.class));
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(gfd);
        return response;
    }

    /**
     * Loads photos for day d with t and optional paging. d and t are always put in the map, even
     * when null or empty, whereas first and num are sent only when non-empty. On success, only
     * stored Foto rows whose "data" equals d are replaced, so photos of other days stay cached;
     * fetching one day twice replaces its rows, while fetching a second day adds rows beside the
     * first.
     */
    public static HttpServerResponse getFotoDaysByDate(String d, String t,String first,String num){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        postParameters.put("d", d);
        postParameters.put("t", t);
        if (first!=null && !first.equals("")) postParameters.put("first",first);
        if (num!=null && !num.equals("")) postParameters.put("num",num);
        try {
            String fotoDaysByDate = HTTPClient.post("/api/strutturaMedias/getFotos", postParameters);
            if (fotoDaysByDate!=null) {
                Log.d(tag, "[getFotoDaysByDate] HTTPClient Response: " + fotoDaysByDate);

                JSONObject jsonObject = new JSONObject(fotoDaysByDate);
                if (jsonObject.isNull("error")) {
                    GalleryFoto galleryFoto = new Gson().fromJson(jsonObject.toString(), GalleryFoto.class);
                    if (galleryFoto!=null) {

                        Log.d(tag, "[getFotoDaysByDate] Gallery Foto Days size: " + galleryFoto.getItems().size());
                        // The delete selects rows by their "data" field equal to d, so a day's
                        // cache is replaced only when the items saved next carry that same value
                        // in "data".
                        List<Foto> foto = new RushSearch().whereEqual("data", d).find(Foto.class);
                        RushCore.getInstance().delete(foto);
                        RushCore.getInstance().save(galleryFoto.getItems());
                        response.setError(null);
                        response.setEntity(galleryFoto);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    Log.d(tag, "[getFotoDaysByDate] Building foto-gallery with date: " + d);
                    // The fallback gallery echoes the request's own first, t and num values and
                    // the stored photos for d, so paging state matches what the caller asked for.
                    GalleryFoto gf = new GalleryFoto();
                    gf.setFirst(first);
                    gf.setT(t);
                    gf.setNum(num);
                    gf.setItems(new RushSearch().whereEqual("data", d).find(Foto.class));
                    response.setEntity(gf);
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            // Null body: returns the cached gallery for d without setting an error, so the error
            // field keeps its initial value.
            Log.d(tag, "[getFotoDaysByDate] Building foto-gallery with date: " + d);
            GalleryFoto gf = new GalleryFoto();
            gf.setFirst(first);
            gf.setT(t);
            gf.setNum(num);
            gf.setItems(new RushSearch().whereEqual("data", d).find(Foto.class));
            response.setEntity(gf);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After an exception the cached gallery for d is returned together with catch_msg.
        Log.d(tag, "[getFotoDaysByDate] Building foto-gallery with date: " + d);
        GalleryFoto gf = new GalleryFoto();
        gf.setFirst(first);
        gf.setT(t);
        gf.setNum(num);
        gf.setItems(new RushSearch().whereEqual("data", d).find(Foto.class));
        response.setEntity(gf);
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        return response;
    }

    /**
     * Posts mid and the prenota value to the prenotazioneMedias endpoint. The answer is "true" or
     * a JSON error with optional code; nothing is stored locally, and any other reply ends in
     * catch_msg.
     */
    public static HttpServerResponse prenota(String mid, String prenota){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token", Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device",Costanti.DEVICE_ID);
        postParameters.put("mid",mid);
        postParameters.put("prenota",prenota);
        try {
            String prenotaResponse = HTTPClient.post("/api/prenotazioneMedias/prenota", postParameters);
            if (prenotaResponse==null) {
                response.setError(Application.getApplication().getString(R.string.response_null));
                response.setEntity(null);
                return response;
            }
            // The success string is returned unchanged in the success field; error and entity are
            // cleared.
            if (prenotaResponse.equals("true")){
                Log.d(tag, "[prenota] Server Response per prenotazione: "+prenotaResponse);
                response.setSuccess(prenotaResponse);
                response.setError(null);
                response.setEntity(null);
                return response;
            }
            JSONObject jsonObject = new JSONObject(prenotaResponse);
            if(!jsonObject.isNull("error")){
                String error = jsonObject.getString("error");
                if(!jsonObject.isNull("codice")){
                    String codice = jsonObject.getString("codice");
                    response.setCode(codice);
                }
                response.setError(error);
                response.setEntity(null);
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Loads a page of videos with the same optional first, num and t handling as
     * getBachecaContent. Unlike getFotoDays, the whole GalleryVideo is deleted and saved as one
     * stored object, so the findSingle fallbacks return the last saved GalleryVideo.
     */
    public static HttpServerResponse getVideos(String first,String num,String t){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token",Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device", Costanti.DEVICE_ID);
        if (first!=null && !first.equals("")) postParameters.put("first",first);
        if (num!=null && !num.equals("")) postParameters.put("num",num);
        if (t!=null && !t.equals("")) postParameters.put("t",t);
        try {
            String videos = HTTPClient.post("/api/strutturaMedias/getVideos", postParameters);
            if (videos!=null) {
                Log.d(tag, "[getVideos] HTTPClient Response: " + videos);
                JSONObject jsonObject = new JSONObject(videos);
                if (jsonObject.isNull("error")) {
                    GalleryVideo galleryVideos = new Gson().fromJson(jsonObject.toString(), GalleryVideo.class);
                    if (galleryVideos!=null) {
                        // All stored GalleryVideo rows are removed first, leaving one after save;
                        // earlier pages are therefore not kept offline.
                        RushCore.getInstance().deleteAll(GalleryVideo.class);
                        galleryVideos.save();
                        Log.d(tag, "[getVideos] Video size: " + galleryVideos.getItems().size());
                        response.setError(null);
                        response.setEntity(galleryVideos);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    response.setEntity(new RushSearch().findSingle(GalleryVideo.class));
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(new RushSearch().findSingle(GalleryVideo.class));
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(new RushSearch().findSingle(GalleryVideo.class));
        return response;
    }

    /**
     * The only request here that sends neither token nor device id; the body holds just the email.
     * Success is the bare "true", and a JSON error yields its text and optional code.
     */
    public static HttpServerResponse recoverPwd(String email){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("email",email);
        try {
            String recoverPwdResponse = HTTPClient.post("/api/villageUsers/recoverPwd", postParameters);
            if (recoverPwdResponse==null){
                response.setError(Application.getApplication().getString(R.string.response_null));
                response.setEntity(null);
                return response;
            }
            // Exact match only; a JSON object without "error" falls through to catch_msg.
            if (recoverPwdResponse.equals("true")){
                Log.d(tag, "[recoverPwd] Server Response per recoverPwd: "+recoverPwdResponse);
                response.setSuccess(recoverPwdResponse);
                response.setError(null);
                response.setEntity(null);
                return response;
            }
            JSONObject jsonObject = new JSONObject(recoverPwdResponse);
            if (!jsonObject.isNull("error")){
                String error = jsonObject.getString("error");
                if(!jsonObject.isNull("codice")){
                    String codice = jsonObject.getString("codice");
                    response.setCode(codice);
                }
                response.setError(error);
                response.setEntity(null);
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(null);
        return response;
    }

    /**
     * Loads events for one date. On success every stored Event is deleted, not only those for that
     * date, and each item is saved one by one; fallbacks filter stored events by "data" equal to
     * date. So after fetching a second date, events of the first date are no longer in the cache
     * and its offline fallback is empty.
     */
    public static HttpServerResponse getEvents(String date){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token",Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device",Costanti.DEVICE_ID);
        postParameters.put("d",date);
        try {
            String eventsResponse = HTTPClient.post("/api/events/getEvents", postParameters);
            if (eventsResponse!=null){
                Log.d(tag, "[getEvents] HTTPClient Response: "+eventsResponse);
                JSONObject jsonObject = new JSONObject(eventsResponse);
                if (jsonObject.isNull("error")){
                    Events events = new Gson().fromJson(jsonObject.toString(), Events.class);
                    if (events!=null){
                        RushCore.getInstance().deleteAll(Event.class);
                        // A success reply must include items: a null list throws
                        // NullPointerException here, which leaves the method because only
                        // IOException and JSONException are caught.
                        for (Event event: events.getItems()){
                            event.save();
                        }
                        Log.d(tag, "[getEvents] Events size: " + events.getItems().size());
                        response.setError(null);
                        response.setEntity(events);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    Events eventsRetrieved = new Events();
                    // The search result is wrapped in a new ArrayList before setItems; rows whose
                    // "data" differs from date are left out.
                    eventsRetrieved.setItems(new ArrayList<>(new RushSearch().whereEqual("data",date).find(Event.class)));
                    response.setEntity(eventsRetrieved);
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            response.setError(Application.getApplication().getString(R.string.response_null));
            Events eventsRetrieved = new Events();
            eventsRetrieved.setItems(new ArrayList<>(new RushSearch().whereEqual("data",date).find(Event.class)));
            response.setEntity(eventsRetrieved);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        Events eventsRetrieved = new Events();
        eventsRetrieved.setItems(new ArrayList<>(new RushSearch().whereEqual("data",date).find(Event.class)));
        response.setEntity(eventsRetrieved);
        return response;
    }

    /**
     * Loads a single event by eid. The fetched event is returned but not saved, so the fallback
     * lookups by "eid" find only events stored earlier by getEvents, and they return null after
     * getEvents has fetched a different date.
     */
    public static HttpServerResponse getEvent(String eid){
        HttpServerResponse response = new HttpServerResponse();
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("token",Utility.getAccessToken(Application.getApplication()));
        postParameters.put("id_device",Costanti.DEVICE_ID);
        postParameters.put("eid",eid);
        try {
            String eventResponse = HTTPClient.post("/api/events/getEvent", postParameters);
            if (eventResponse!=null){
                Log.d(tag, "[getEvents] HTTPClient Response: "+eventResponse);
                JSONObject jsonObject = new JSONObject(eventResponse);
                if (jsonObject.isNull("error")){
                    Event event = new Gson().fromJson(jsonObject.toString(), Event.class);
                    if (event!=null){
                        response.setError(null);
                        response.setEntity(event);
                        return response;
                    }
                    response.setError(Application.getApplication().getString(R.string.user_null_msg));
                    // Gson gave no object: report user_null_msg with the stored event for this
                    // eid, if any.
                    response.setEntity(new RushSearch().whereEqual("eid",eid).findSingle(Event.class));
                    return response;
                } else {
                    String error = jsonObject.getString("error");
                    if(!jsonObject.isNull("codice")){
                        String codice = jsonObject.getString("codice");
                        response.setCode(codice);
                    }
                    response.setError(error);
                    response.setEntity(null);
                    return response;
                }
            }
            // Null body: falls back to the stored event with the same eid, or null when none is
            // stored.
            response.setError(Application.getApplication().getString(R.string.response_null));
            response.setEntity(new RushSearch().whereEqual("eid",eid).findSingle(Event.class));
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setError(Application.getApplication().getString(R.string.catch_msg));
        response.setEntity(new RushSearch().whereEqual("eid",eid).findSingle(Event.class));
        return response;
    }

}
