/*
 * Calls CommunicationService.getExperts and getExpertData directly against the server. It checks
 * paging, the online filter, and that fetched expert details are stored in the database only once.
 */
package com.valratro.aqa;

import com.valratro.aqa.db.DatabaseHelper;
import com.valratro.aqa.domain.Expert;
import com.valratro.aqa.services.CommunicationService;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules of the server calls the launch and the lists rest on. */
public class CommunicationServiceTest extends ScreenTestBase {

    @Test
    public void expertsPagedAndFilteredAndStoredOnce() throws Exception {
        CommunicationService service = inject(CommunicationService.class);
        List<Expert> experts = new ArrayList<Expert>();
        // The call returns the total count, five, while the list receives only Rafael Sol, the
        // fifth expert on the experts screen. This page therefore lies past the first four.
        assertEquals(5, service.getExperts(experts, 2, 4, false, null));
        assertEquals("Rafael Sol", experts.get(0).getName());
        assertEquals(1, experts.size());
        experts.clear();
        // With the fourth argument true, every returned expert must be online, three in all.
        assertEquals(3, service.getExperts(experts, 40, 0, true, null));
        for (Expert expert : experts) {
            assertTrue(expert.isOnline());
        }
        Expert expert = experts.get(0);
        expert.setDescription("old");
        // Fetching the same expert twice keeps one database row, and the server's description
        // replaces the local "old".
        service.getExpertData(expert);
        service.getExpertData(expert);
        RuntimeExceptionDao<Expert, String> stored = inject(DatabaseHelper.class).getRuntimeExceptionDao(Expert.class);
        assertEquals(1, stored.countOf());
        assertTrue(stored.queryForId(expert.getId()).getDescription().startsWith("Astrologer"));
    }
}
