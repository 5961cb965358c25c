/*
 * Sends real request classes, plus one anonymous JsonRequest, through RequestManager.sendRequest
 * to `server` and checks what the listeners report. Every listener reports through answer(), which
 * appends a line to mAnswers and the current looper to mLoopers. send() queues the requests,
 * settles the host and returns mAnswers, so its toString reads "[a, b, ...]" in the order the
 * answers arrived. The tests cover success, a header refusal, an HTTP error status, a refused
 * connection, a timeout, cancellation and a reply that lacks a field.
 */
package com.cydemex.client.request.base;

import android.os.Looper;

import com.cydemex.client.R;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;
import com.cydemex.client.request.init.InitRequest;
import com.cydemex.client.request.stock.StockBannerRequest;
import com.cydemex.client.request.user.GetUserInfoRequest;

import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The request layer (JsonRequest, RequestBase, RequestManager) against the backend stand-in. */
public class RequestLayerTest extends HostedTest {

    /** What came back, in order: "ok", or "error" with the request's code and text. */
    private final List<String> mAnswers = new ArrayList<String>();
    /**
     * Parallel to mAnswers: entry i is the looper that answer i ran on. Looper.myLooper() gives
     * null on a thread that has no looper.
     */
    private final List<Looper> mLoopers = new ArrayList<Looper>();

    /**
     * The listeners are instance fields; JUnit makes a new instance for each test, so mAnswers and
     * mLoopers start empty every time.
     */
    private final GetUserInfoRequest.GetUserInfoRequestListener mUserListener =
            new GetUserInfoRequest.GetUserInfoRequestListener() {
                @Override
                public void onUserInfoFetched(GetUserInfoRequest req) {
                    answer("ok " + req.repUserInfo.phoneNumber);
                }

                @Override
                public void onRequestError(RequestBase request) {
                    answer("error " + request.errorCode + " " + request.errorString);
                }
            };

    private final InitRequest.OnInitListener mInitListener = new InitRequest.OnInitListener() {
        @Override
        public void onInit(InitRequest req) {
            answer("ok " + req.repShow);
        }

        @Override
        public void onRequestError(RequestBase request) {
            answer("error " + request.errorCode + " " + request.errorString);
        }
    };

    private void answer(String text) {
        mAnswers.add(text);
        mLoopers.add(Looper.myLooper());
    }

    /**
     * Returns the same list each time, so answers from earlier sends in the same test stay in it.
     */
    private List<String> send(RequestBase... requests) {
        for (RequestBase request : requests) {
            RequestManager.getInstance().sendRequest(request);
        }
        AppHost.settle();
        return mAnswers;
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void successSendsTheLoginHeaderAndAnswersOnTheMainLooper() {
        loggedIn(PHONE);
        assertEquals("[ok " + PHONE + "]", send(new GetUserInfoRequest(mUserListener)).toString());
        // The callback must come on the main looper, not on the thread that did the network work.
        assertSame(Looper.getMainLooper(), mLoopers.get(0));
    }

    @Test
    public void headerRefusalGivesTheHeaderCodeAndMessage() {
        // Not logged in: the backend refuses /user/uinfo in the header with code 2.
        assertEquals("[error 2 token lost]", send(new GetUserInfoRequest(mUserListener)).toString());
    }

    @Test
    public void httpErrorStatusGivesTheStatusAndReason() {
        // Reports through mInitListener. handleResponse would record "ok", so getting "[error 404
        // Not Found]" as the only answer shows that the error path skips handleResponse.
        JsonRequest unknownPath = new JsonRequest(mInitListener) {
            @Override
            protected String getRequestUrl() {
                return "/base/nowhere";
            }

            @Override
            protected boolean parseJsonObject(JSONObject rootNode) {
                return true;
            }

            @Override
            protected JSONObject generateRequestBodyObject() {
                return null;
            }

            @Override
            protected void handleResponse() {
                answer("ok");
            }
        };
        assertEquals("[error 404 Not Found]", send(unknownPath).toString());
    }

    @Test
    public void refusedConnectionGivesMinusOne() {
        server.stop();
        // Here the host's client reports a plain ConnectException, which JsonRequest words as a
        // network error (request_error_net) rather than request_error_connect.
        assertEquals("[error -1 " + text(R.string.request_error_net) + "]",
                send(new InitRequest(mInitListener)).toString());
    }

    @Test
    public void slowReplyGivesMinusFive() {
        // Both timeouts are saved before the request sets its own, so the finally block can put
        // them back.
        HttpParams params = HttpClientHelper.getHttpClient().getParams();
        Object connect = params.getParameter(CoreConnectionPNames.CONNECTION_TIMEOUT);
        Object read = params.getParameter(CoreConnectionPNames.SO_TIMEOUT);
        // A 3000 ms delay is ten times the 300 ms timeout, so the reply cannot arrive in time and
        // the request must end with code -5.
        server.setReplyDelay(3000);
        try {
            InitRequest request = new InitRequest(mInitListener);
            request.setConnectTimeout(300);
            assertEquals("[error -5 " + text(R.string.request_error_timeout) + "]", send(request).toString());
        } finally {
            // The timeout is set on the client that every request shares.
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connect);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, read);
            // Resets the delay so it does not outlast this test.
            server.setReplyDelay(0);
        }
    }

    @Test
    public void cancelledRequestsAreDroppedAndTheOthersAnswered() {
        GetUserInfoRequest cancelled = new GetUserInfoRequest(mUserListener);
        InitRequest removed = new InitRequest(mInitListener);
        // Both requests are queued before anything is settled, so the cancel and the handler
        // removal happen before either can answer.
        RequestManager.getInstance().sendRequest(cancelled);
        RequestManager.getInstance().sendRequest(removed);
        cancelled.cancel();
        RequestManager.getInstance().removeHandler(mInitListener);
        // Not being logged in, the cancelled GetUserInfoRequest would also have answered "error 2
        // token lost". A single entry therefore proves that both dropped requests gave no answer
        // at all.
        assertEquals("[error 2 token lost]", send(new GetUserInfoRequest(mUserListener)).toString());
    }

    @Test
    public void bannerReplyWithoutAListGivesNoBanners() throws Exception {
        // Removes the "list" field from banner entry "15" in the server's data. Expecting "ok 0"
        // requires repBannerList to be empty rather than null, since size() is called on it.
        server.data().getJSONObject("banners").getJSONObject("15").remove("list");
        StockBannerRequest request = new StockBannerRequest(new StockBannerRequest.StockBannerRequestListener() {
            @Override
            public void OnStockBannerFetched(StockBannerRequest req) {
                answer("ok " + req.repBannerList.size());
            }

            @Override
            public void onRequestError(RequestBase request) {
                answer("error " + request.errorCode + " " + request.errorString);
            }
        });
        assertEquals("[ok 0]", send(request).toString());
    }
}
