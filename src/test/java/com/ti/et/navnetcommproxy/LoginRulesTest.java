/*
 * Checks the session's answers to logins and to files sent by handhelds, through NavNet.login and
 * NavNet.sendFileToTeacher, which return the callbacks' codes unchanged. The codes are -272 for a
 * wrong password or a handle that does not match the user, -5 once the session has ended, and user
 * type 2 for students.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ti.eps.navnet.NavNet;

import org.junit.jupiter.api.Test;

/**
 * The class session's rules for logins and for files sent by handhelds.
 */
class LoginRulesTest {

	@Test
	void loginNeedsASessionAndTheRightPassword() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		Classroom.session();
		final Classroom.Handheld handheld = Classroom.attach();
		assertEquals(-272, handheld.login("student1", "wrong")[0]);
		final int[] student = handheld.login("student1", "secret");
		assertEquals(1, student[0]);
		assertEquals(2, student[2]);
		proxy.endClassSession();
		assertEquals(-5, handheld.login("student1", "secret")[0]);
	}

	@Test
	void nullPasswordValidatesTheSessionHandle() throws Exception {
		Classroom.session();
		final Classroom.Handheld handheld = Classroom.attach();
		final int session = handheld.login("student2", "secret")[1];
		// A null password checks the session handle instead of a password. The same user keeps the
		// handle; another user presenting it is refused.
		final int[] again = NavNet.login(handheld.handle, "student2", null, session);
		assertEquals(1, again[0]);
		assertEquals(session, again[1]);
		assertEquals(2, again[2]);
		assertEquals(-272, NavNet.login(handheld.handle, "student3", null, session)[0]);
	}

	@Test
	void filesFromHandheldsNeedASession() throws Exception {
		final NavNetCommProxy proxy = Classroom.proxy();
		Classroom.session();
		final Classroom.Handheld handheld = Classroom.attach();
		handheld.login("student4", "secret");
		proxy.endClassSession();
		// -5 is the sync callback's first answer, at progress 0, so the file is never copied into
		// the incoming folder.
		assertEquals(-5, NavNet.sendFileToTeacher(handheld.handle, Classroom.file("late.tns", "late")));
	}
}
