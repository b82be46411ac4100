/*
 * Declares the Retrofit endpoints the app calls. Each returns an RxJava Single for a parsed
 * response body, or a Completable where only success or failure is reported. Methods that carry
 * the Authentication-Required header are the ones AuthInterceptor rewrites to send the stored user
 * token; the others go out without one. The updated_since_utc and created_since_utc query values
 * are strings sent as given.
 */
package com.valtevo.lostoncampus.Application.network;

import com.valtevo.lostoncampus.Database.Models.Account.UserAccount;
import com.valtevo.lostoncampus.Database.Models.Campus.Campus;
import com.valtevo.lostoncampus.Database.Models.Campus.CampusVote;
import com.valtevo.lostoncampus.Database.Models.Category;
import com.valtevo.lostoncampus.Database.Models.PointOfInterest.POI;
import com.valtevo.lostoncampus.Database.Models.Subjects.AddSubject;
import com.valtevo.lostoncampus.Database.Models.Subjects.Subject;
import com.valtevo.lostoncampus.Database.Models.Subjects.UserSubject;
import com.valtevo.lostoncampus.Database.Models.UZoo.Comment;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentCount;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentFeedback;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentList;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentVote;
import com.valtevo.lostoncampus.Database.Models.UZoo.CreateComment;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LostApi {

	/**
	 * Responses map onto Category, a Realm object whose Gson field names match the JSON keys, so
	 * the results can be stored directly.
	 */
	@GET("categories")
	Single<List<Category>> getCategories(@Query("updated_since_utc") String updated);

	/**
	 * campus_id fills the path segment, and the updated timestamp goes as a query parameter
	 * alongside it.
	 */
	@GET("campuses/{campus_id}/places")
	Single<List<POI>> getPointsOfInterest(@Path("campus_id") int campusId, @Query("updated_since_utc") String updated);

	@GET("campuses")
	Single<List<Campus>> getCampuses(@Query("updated_since_utc") String updated);

	@GET("campuses/{campus_id}/votes")
	Single<List<CampusVote>> getCampusVotes(@Path("campus_id") int campusId);

	/**
	 * This is authenticated and fetches the account tied to whatever token the interceptor
	 * attaches.
	 */
	@GET("users/me")
	@Headers("Authentication-Required: true")
	Single<UserAccount> getCurrentUser();


	@GET("user-subjects")
	@Headers("Authentication-Required: true")
	Single<List<UserSubject>> getUserSubjects();

	/**
	 * A Completable is used here, so no response body is parsed; only the outcome of the request
	 * reaches the caller.
	 */
	@DELETE("user-subjects/{follow_id}")
	@Headers("Authentication-Required: true")
	Completable deleteUserSubject(@Path("follow_id") int follow_id);

	@POST("user-subjects")
	@Headers("Authentication-Required: true")
	Single<UserSubject> addUserSubject(@Body AddSubject addSubject);

	/**
	 * Unlike the other paths, this one ends in a slash. The subject code and the institution id
	 * are both sent as query parameters.
	 */
	@GET("subjects/")
	Single<List<Subject>> searchSubjects(@Query("query") String subjectCode, @Query("institution_id") int institutionId);


	/**
	 * This has no auth marker, so the count request is sent without a token.
	 */
	@GET("subjects/{subject_id}/comments/count")
	Single<CommentCount> getCommentCount(@Path("subject_id") int subjectId, @Query("created_since_utc") String date);

	/**
	 * page selects which page of comments to fetch. The response is wrapped in a CommentList
	 * rather than returned as a bare list.
	 */
	@GET("subjects/{subject_id}/comments")
	@Headers("Authentication-Required: true")
	Single<CommentList> getSubjectComments(@Path("subject_id") int subjectId, @Query("page") int page);

	@DELETE("comments/{comment_id}")
	@Headers("Authentication-Required: true")
	Completable deleteComment(@Path("comment_id") int comment_id);

	/**
	 * Retrofit ignores annotation order, so the marker header works the same whether it comes
	 * before or after the HTTP method annotation.
	 */
	@Headers("Authentication-Required: true")
	@POST("comments/{comment_id}/feedback")
	Completable reportComment(@Path("comment_id") int comment_id, @Body CommentFeedback commentFeedback);

	/**
	 * No body is sent; the comment id in the path and the attached token are the whole request.
	 */
	@Headers("Authentication-Required: true")
	@POST("comments/{comment_id}/votes")
	Single<CommentVote> voteComment(@Path("comment_id") int comment_id);

	@DELETE("comments/{comment_id}/votes")
	@Headers("Authentication-Required: true")
	Single<CommentVote> deleteCommentVote(@Path("comment_id") int comment_id);

	@Headers("Authentication-Required: true")
	@POST("subjects/{subject_id}/comments")
	Single<Comment> createComment(@Path("subject_id") int subjectId, @Body CreateComment createComment);

}
