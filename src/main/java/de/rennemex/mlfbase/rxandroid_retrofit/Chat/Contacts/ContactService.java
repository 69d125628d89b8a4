package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The chat server's contact calls.
 */
public interface ContactService {
    /**
     * Logs the contact in for the person list; the answer carries its token.
     */
    @POST("contacts/login")
    Call<ContactBody> login(@Query("personList") String personList, @Body ContactBody body);

    @POST("contacts/dismiss")
    Call<ResponseBody> dismiss(@Body ContactBody body);
}
