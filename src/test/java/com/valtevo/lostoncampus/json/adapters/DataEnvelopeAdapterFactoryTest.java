/*
 * Checks that DataEnvelopeAdapterFactory makes Gson read a top-level "data" member as the object
 * itself. CommentList is the exception and keeps its "data" and "meta" envelope. Objects without
 * "data" are read unchanged, and JSON null is read as null.
 */
package com.valtevo.lostoncampus.json.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentList;
import com.valtevo.lostoncampus.Database.Models.UZoo.CommentVote;

import org.junit.Test;

public class DataEnvelopeAdapterFactoryTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new DataEnvelopeAdapterFactory()).create();

    @Test
    public void unwrapsDataButKeepsTheCommentListEnvelope() {
        // The vote's fields sit one level down under "data", yet they are read as if they were
        // top-level.
        CommentVote vote = gson.fromJson("{\"data\":{\"votes\":3,\"comment_id\":7}}", CommentVote.class);
        assertEquals(3, vote.getVotes());
        assertEquals(7, vote.getCommentId());

        // Here "data" is the comment array and "meta" holds the pagination, so both have to stay
        // for CommentList to fill in.
        CommentList page = gson.fromJson("{\"data\":[{\"id\":5,\"content\":\"hi\"}],"
                + "\"meta\":{\"pagination\":{\"current_page\":1,\"links\":{\"next\":\"p2\"}}}}", CommentList.class);
        assertEquals(1, page.getComments().size());
        assertEquals("hi", page.getComments().get(0).getContent());
        assertEquals("p2", page.getMeta().getPagination().getLinks().getNext());
    }

    @Test
    public void passesObjectsWithoutDataThrough() {
        CommentVote vote = gson.fromJson("{\"votes\":2,\"comment_id\":9}", CommentVote.class);
        assertEquals(2, vote.getVotes());
        // A literal JSON null gives null rather than an exception.
        assertNull(gson.fromJson("null", CommentVote.class));
    }
}
