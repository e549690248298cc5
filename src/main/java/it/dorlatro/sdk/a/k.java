/*
 * Runs one of two jobs on its own thread, chosen by the constructor and carried out in run once
 * the thread is started. The start job builds a key-sorted parameter map holding the stored
 * collector version and passes it through a.a into a new f, then calls that f's a(). When
 * request.b is 200, it parses request.d as JSON, may store a new collector version and script, and
 * sets d.c from "status". When the status is 1 it also reads the ssl flag and copies non-empty
 * identifier values into d.q. The other job, when a.c() is true, passes the stack number to b.a
 * and then calls b.a(false).
 */
package it.dorlatro.sdk.a;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class k extends Thread {

    private int eventKind = 0;

    private int stackNo = 0;

    private String c = null;

    private j event = null;

    // for other event 
    public k(int stackNo) {
        this.eventKind = 2;
        this.stackNo = stackNo;
    }

    // for first event
    public k() {
    	super();
        // Selects the start branch in run.
        this.eventKind = 1;
    }

    @Override
    public final void run() {
        // eventKind picks the job: 1 from the no-argument constructor, 2 from the stackNo one. Any
        // other value does nothing.
        switch (this.eventKind) {
            case 1:
                b.a("start_event");
                // TreeMap keeps the parameters ordered by key.
                SortedMap<String, String> params = new TreeMap<String, String>();
                String jsVersion = a.a("collector_js_version");
                // With no stored version the parameter is sent as "0.0".
                params.put("adtruth_js_collector_version",
                        jsVersion == null ? "0.0" : jsVersion);

                f request = new f(a.a(params));
                request.a();
                // A request.b of 400 to 499 sets d.c to 0, while any other value apart from 200
                // only writes messages and leaves d.c unchanged; e.g. 404 clears d.c but 503 does
                // not.
                if (request.b >= 400 && request.b < 500) {
                    a.b("Failed to initialize request");
                    a.b("Please check APP_ID, APP_KEY, and PartTrack's settings your application");
                    d.c = 0;
                } 
                else 
                	if (request.b != 200) {
                    a.b("Failed to initialize request");
                    a.b("Please check your device could connect internet");
                    a
                            .b("Another case, DorlaTro server might be buzy, so please check later or contact us");
                } 
                else 
                {
                    try {
                        // Any JSONException from here on, such as a missing "status" or
                        // "identifiers" key, goes to the catch and sets d.c to 0, though values
                        // stored before the failure stay stored.
                        JSONObject dictionary = new JSONObject(request.d);
                        String[] identifiers;

                        if (dictionary
                                .has("adtruth_js_collector_version")) {
                            String jscV = dictionary
                                    .getString("adtruth_js_collector_version");
                            // The version is stored before the script is read, so a missing
                            // "adtruth_js_collector" key leaves the new version saved while
                            // control drops into the catch.
                            if (!(jscV == null || jscV.length() == 0)) {
                                a.b("collector_js_version", jscV);
                                a.b("collector_js", dictionary
                                        .getString("adtruth_js_collector"));
                            }
                        }
                        // Only status 1 goes on to the ssl and identifier steps; any other value
                        // stays in d.c and b.a() is called.
                        d.c = dictionary.getInt("status");
                        if (d.c != 1) {
                            a.b("Invalid app status received");
                            a.b("Please cehck your app status about PartyTack");
                            b.a();
                        } 
                        else 
                        {
                            if (dictionary.has("ssl")) {
                                int ssl = dictionary.getInt("ssl");
                                // Only an "ssl" of 0 changes d.l, setting it to false; other
                                // values or a missing key leave it as it was.
                                if (ssl == 0) {
                                    d.l = false;
                                }
                            }
                            JSONArray identifiersA = dictionary.getJSONArray("identifiers");
                            identifiers = new String[identifiersA.length()];
                            for (int i = 0; i < identifiersA.length(); i++) {
                                identifiers[i] = identifiersA.getString(i);
                                String value = e
                                        .a(identifiers[i]);
                                String s = "identifier key:" + identifiers[i];
                                String ss = "identifier value:" + value;
                                // Empty values are skipped, so only identifiers that e.a resolves
                                // to non-empty text are put into d.q.
                                if (value.length() > 0) {
                                    d.q.put(identifiers[i], value);
                                }
                            }
                            // Reached only after every identifier has been read; the start job
                            // passes true here, while the other job passes false.
                            b.a(true);
                        }
                    } 
                    catch (JSONException e) {
                        e.printStackTrace();
                        d.c = 0;
                    }
                }
                break;
            case 2:
                // When a.c() is false the job does nothing.
                if (a.c()) {
                    if (this.stackNo != 0) {
                        b.a(this.stackNo);
                        b.a(false);
                    }
                    else 
                    	if (this.c != null) {
                        b.a(this.c);
                        b.a(false);
                    }
                }
                break;
            case 3:
                if (a.c()) {
                    if (this.event != null) {
                        b.a(this.event);
                        b.a(false);
                    }
                }
                break;
        }
    }
}
