/*
 * Builds the "changed here" state in two steps. First, four marks are added on the stub server
 * through MarkAddAction. Then every local database row is deleted, Storage's memory caches are
 * cleared, and edited, retyped, kept and two new marks are put back through Storage.addMark,
 * leaving "deleted here" only on the server. A second cache clear makes synchronizeMarkList read
 * the marks from the database, and the server's list, fetched again, is compared with Storage's.
 * Marks are told apart by server id where one exists and otherwise by their unique messages.
 */
package com.renronor.util.android;

import static com.renronor.action.android.ActionAnswer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.renronor.action.outer.MarkAddAction;
import com.renronor.action.outer.MarkOfUserListAction;
import com.renronor.data.android.DAOFactory;
import com.renronor.data.android.DBHelper;
import com.renronor.data.android.DBParam;
import com.renronor.data.android.MarkDAO;
import com.renronor.model.Mark;
import com.renronor.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Storage.synchronizeMarkList against the stub server, at a start after
 * marks were changed here: a mark deleted here is deleted there, edits here (with and without a
 * new photo) are sent, new marks (with and without a photo) are added and take the server's ids,
 * photos are uploaded and renamed to the server's names, and both sides end up alike.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkSyncTest
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		StubServer.start();
	}

	/**
	 * All marks share the city, mall, floor and shop ids 19, 101, 1011 and 1102, those
	 * StorageServerTest reads from the stub server; an empty pictures argument becomes null, not
	 * an empty array.
	 */
	private static Mark mark(int id, String message, String... pictures)
	{
		Mark mark = new Mark();
		mark.setId(id);
		mark.setCityId(19);
		mark.setMallId(101);
		mark.setFloorId(1011);
		mark.setShopId(1102);
		mark.setX(290);
		mark.setY(140);
		mark.setMessage(message);
		mark.setType(3);
		mark.setScore(4);
		mark.setMarkDate(1700000000000L);
		mark.setPictures(pictures.length == 0 ? null : pictures);
		return mark;
	}

	/**
	 * Linear search by message, used for the new marks because their server ids are known only
	 * after the sync; messages are unique within the test.
	 */
	private static Mark byMessage(HashMap<Integer, Mark> marks, String message)
	{
		for (Mark mark : marks.values())
			if (message.equals(mark.getMessage()))
				return mark;
		throw new AssertionError("no mark " + message);
	}

	@Test
	public void marksAreSynchronisedWithTheServer() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		Storage storage = Storage.GetInstance();
		String userSn = EndUserManager.GetInstance(ctx).getUserSn();
		// Each result is the mark as the server stored it; the local copies below reuse its id and
		// user id.
		Mark edited = (Mark) run(new MarkAddAction(userSn, mark(0, "before"))).result;
		Mark retyped = (Mark) run(new MarkAddAction(userSn, mark(0, "text before"))).result;
		Mark deleted = (Mark) run(new MarkAddAction(userSn, mark(0, "deleted here"))).result;
		Mark kept = (Mark) run(new MarkAddAction(userSn, mark(0, "kept"))).result;

		SQLiteDatabase db = DBHelper.getDB(ctx);
		MarkDAO markDAO = DAOFactory.GetInstance().getMarkDAO(db);
		// The server keeps its four marks while the database is emptied, so only what addMark
		// stores below is local.
		for (Mark mark : markDAO.selectAll())
			markDAO.deleteModel(mark.getId());
		DBHelper.releaseDB(db);
		// Cleared so Storage's memory matches the emptied database before the marks are added.
		storage.clearMemCaches(ctx);

		new File(DBParam.MARK_PIC_PATH).mkdirs();
		// Both photos carry the prefix "local"; after the sync the test expects the pictures
		// renamed to the server's names, which never start with "local", and the files found under
		// those names.
		Files.write(new File(DBParam.MARK_PIC_PATH, "local1.jpg").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(DBParam.MARK_PIC_PATH, "local2.jpg").toPath(), new byte[] { 4, 5 });
		// edit and retype keep the server's id and user id; edit changes the message and adds
		// local2.jpg, while retype changes only the message.
		Mark edit = mark(edited.getId(), "after", "local2.jpg");
		edit.setUserId(edited.getUserId());
		storage.addMark(ctx, edit);
		Mark retype = mark(retyped.getId(), "text after");
		retype.setUserId(retyped.getUserId());
		storage.addMark(ctx, retype);
		// kept is the server's own copy, added unchanged.
		storage.addMark(ctx, kept);
		// Ids -5 and -6 are not server ids; after the sync the test expects both messages on the
		// server and the mark without a photo to carry a positive id.
		storage.addMark(ctx, mark(-5, "new with photo", "local1.jpg"));
		storage.addMark(ctx, mark(-6, "new without photo"));

		// As at the next start: the marks come from the database.
		storage.clearMemCaches(ctx);
		storage.synchronizeMarkList(ctx, null);

		HashMap<Integer, Mark> server = new HashMap<Integer, Mark>();
		for (Mark mark : (List<Mark>) run(new MarkOfUserListAction(userSn)).result)
			server.put(mark.getId(), mark);
		HashMap<Integer, Mark> here = storage.getMarks(ctx);
		// HashMap equality compares the ids and each pair of marks with equals, so both sides must
		// hold the same marks under the same ids.
		assertEquals(server, here);
		assertFalse(server.containsKey(deleted.getId()));
		assertEquals("after", server.get(edited.getId()).getMessage());
		assertEquals("text after", server.get(retyped.getId()).getMessage());
		assertTrue(byMessage(server, "new without photo").getId() > 0);
		for (String message : new String[] { "after", "new with photo" })
		{
			// A photo sent with an edit and one sent with a new mark are both checked.
			String picture = byMessage(server, message).getPictures()[0];
			assertFalse(picture.startsWith("local"));
			assertTrue(picture, new File(DBParam.MARK_PIC_PATH, picture).isFile());
		}
		// mark() never sets a user id, so a nonzero one on kept was filled in after the test built
		// it.
		assertNotEquals(0, kept.getUserId());
	}
}
