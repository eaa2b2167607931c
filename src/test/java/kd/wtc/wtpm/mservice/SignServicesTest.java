/*
 * Exercises both sign services end to end through ExampleHost, calling methods by name with
 * JSON-array arguments and comparing the JSON text they return. Each test starts from the data set
 * in stubs/example.json and may add rows to named tables. It then checks results or table
 * contents, often reduced by pick to the values of one key.
 */
package kd.wtc.wtpm.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson2.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.ExampleHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/** The jobs of both services, called as the example host calls them, on the data of stubs/example.json. */
class SignServicesTest {
	/**
	 * Reloads the data set before each test; the expected ids and counts below rest on those rows
	 * plus whatever each test adds.
	 */
	@BeforeEach
	void load() throws Exception {
		QueryServiceHelper.load(JSON.parseObject(Files.readString(Path.of("stubs/example.json"))).getJSONObject("data"));
	}

	/**
	 * Arguments are a JSON array written with single quotes, and the result is JSON text.
	 */
	private static String sign(String method, String args) throws Exception {
		return ExampleHost.call("ISignCardService", method, JSON.parseArray(args));
	}

	private static String sup(String method, String args) throws Exception {
		return ExampleHost.call("ISupSignService", method, JSON.parseArray(args));
	}

	/**
	 * Appends one row, given as JSON, to the named table.
	 */
	private static void add(String entity, String row) {
		QueryServiceHelper.table(entity).add(new DynamicObject(JSON.parseObject(row)));
	}

	/** The values of one key in each object of a JSON array. */
	private static String pick(String json, String key) {
		// For example, [{"id":1},{"id":3}] with key id gives "[1, 3]"; an object without the key
		// contributes null.
		return JSON.parseArray(json).stream().map(item -> ((Map<?, ?>) item).get(key)).collect(Collectors.toList()).toString();
	}

	private static String table(String entity) {
		return ExampleHost.json(QueryServiceHelper.table(entity));
	}

	@Test
	void effectiveCardsOfFileAreMergedSortedAndLimitedToPermittedOrgs() throws Exception {
		// File 1001 gets a multi-card on the 3rd and two once cards on the 2nd, in orgs 10 and 20.
		// The org-20 card at 08:00 is expected to be absent, and the rest are expected in date
		// order.
		add("wtpm_multicard", "{'attfile':{'boid':1001},'shiftdate':'2026-03-03','org':{'id':10},'entryentity':["
				+ "{'mustpoint':'2026-03-03 09:00:00','effectivepoint':'2026-03-03 09:02:00'},{'mustpoint':'2026-03-03 18:00:00'}]}");
		add("wtpm_oncecard", "{'attfile':{'boid':1001},'shiftdate':'2026-03-02','org':{'id':10},'oncepoint':'2026-03-02 09:00:00'}");
		add("wtpm_oncecard", "{'attfile':{'boid':1001},'shiftdate':'2026-03-02','org':{'id':20},'oncepoint':'2026-03-02 08:00:00'}");
		String cards = sign("getEffectiveCard", "[1001,'2026-03-01','2026-03-31']");
		assertEquals("[2026-03-02 09:00:00, null, 2026-03-03 09:02:00, 2026-03-03 18:00:00]", pick(cards, "effectiveCardDate"));
	}

	@Test
	void supsignTrimsTheWideningDropsCancelledChangeEntriesAndNamesFormsByApplyType() throws Exception {
		// SC-01 is a change bill with a cancelled entry on the 10th; SB-02 and SB-03 are list
		// rows, with SB-03 signed on the 1st with point tag '1'. Only SP-01 from the data set,
		// SC-01 and SB-02 are expected. Each gets a form id chosen by its kind and apply type.
		add("wtpm_supsignpc", "{'id':42,'billno':'SC-01','billstatus':'C','ischange':true,'applytyperadio':'0','attfile':{'id':1001},'entryentity':["
				+ "{'signdate':'2026-03-10 09:00:00','cancelstatus':true},{'signdate':'2026-03-11 09:00:00','cancelstatus':false}]}");
		add("wtpm_supsignlist", "{'billno':'SB-02','billid':{'id':43,'billstatus':'C','applytype':'2'},'supsigninfo':{'signdate':'2026-03-12 09:00:00'},'attfile':{'id':1001}}");
		add("wtpm_supsignlist", "{'billno':'SB-03','billid':{'id':44,'billstatus':'C'},'supsigninfo':{'signdate':'2026-03-01 09:00:00','pointtag':'1'},'attfile':{'id':1001}}");
		String entries = sup("getSupsign", "[1001,'2026-03-01','2026-03-31']");
		assertEquals("[SP-01, SC-01, SB-02]", pick(entries, "billno"));
		assertEquals("[wtpm_supsignpc, wtpm_supsignselfchange, wtpm_supsignbatch]", pick(entries, "formId"));
	}

	@Test
	void personHasSupBillCountsBillsInApprovalBySignDay() throws Exception {
		// The three requests are for employee 501 on the 4th, 5th and 3rd. Only request 1 is
		// expected as a key, mapped to true.
		assertEquals("{\"1\":true}", sup("personHasSupBill", "[[{'id':1,'employeeId':501,'startDate':'2026-03-04','endDate':'2026-03-04'},"
				+ "{'id':2,'employeeId':501,'startDate':'2026-03-05','endDate':'2026-03-05'},{'id':3,'employeeId':501,'startDate':'2026-03-03','endDate':'2026-03-03'}]]"));
	}

	@Test
	void signCardDetailsGiveEachDaysShiftAndSignPoints() throws Exception {
		// The 3rd's detail holds shift 7 and a punch at 08:30 on the 4th, listed under the 3rd
		// because of its belong date.
		String day3 = "{\"2026-03-03 00:00:00\":{\"shift\":7,\"signcards\":[\"2026-03-04 08:30:00\"]}}";
		assertEquals(day3, sign("getSignCardDetail", "[501,'2026-03-03','2026-03-03']"));
		// An employee without an attendance file gives an empty map.
		assertEquals("{}", sign("getSignCardDetail", "[999,'2026-03-03','2026-03-03']"));
		assertEquals("{\"1001\":" + day3 + "}", sign("getSignCardDetailByAttFileBoIds", "[{1001:{'startDate':'2026-03-03','endDate':'2026-03-03'}}]"));
		assertEquals("{\"1001\":" + day3 + "}", sign("batchGetSignCardDetail", "[[1001],'2026-03-03','2026-03-03']"));
		// File 1002 has no punches on the 2nd, so it maps to an empty list, while 1001's three
		// punches are in time order.
		assertEquals("{\"signPoints\":{\"1001\":[\"2026-03-02 08:50:00\",\"2026-03-02 09:05:00\",\"2026-03-02 18:10:00\"],\"1002\":[]}}",
				sign("getSignCardDaily", "['2026-03-02',[1001,1002]]"));
	}

	@Test
	void batchGetSignCardDetailRefusesOver62DaysAndOver1000Ids() throws Exception {
		// 2026-01-01 to 2026-03-05 is 63 days apart and expects {}; 2026-01-01 to 2026-03-04 is 62
		// days apart and expects one file in the result.
		assertEquals("{}", sign("batchGetSignCardDetail", "[[1001],'2026-01-01','2026-03-05']"));
		assertEquals(1, JSON.parseObject(sign("batchGetSignCardDetail", "[[1001],'2026-01-01','2026-03-04']")).size());
		// Builds ids 1 through 1001, one over the count the test name allows.
		String ids = java.util.stream.LongStream.rangeClosed(1, 1001).mapToObj(Long::toString).collect(Collectors.joining(","));
		assertEquals("{}", sign("batchGetSignCardDetail", "[[" + ids + "],'2026-03-02','2026-03-02']"));
	}

	@Test
	void stopAttendanceChecksTheThreeKindsOfEffectiveCards() throws Exception {
		// 1002's multi-card has only a must point, so it doesn't count without an effectivepoint,
		// while 1003's entry has one. File 1001 is expected true from the data set.
		add("wtpm_multicard", "{'attfile':{'boid':1002},'shiftdate':'2026-03-03','entryentity':[{'mustpoint':'2026-03-03 09:00:00'}]}");
		add("wtpm_multicard", "{'attfile':{'boid':1003},'shiftdate':'2026-03-03','entryentity':[{'effectivepoint':'2026-03-03 09:00:00'}]}");
		String range = "{'startDate':'2026-03-03','endDate':'2026-03-31'}";
		assertEquals("{\"1001\":true,\"1002\":false,\"1003\":true}",
				sign("getStopAttendanceEffectiveCards", "[{1001:" + range + ",1002:" + range + ",1003:" + range + "}]"));
	}

	@Test
	void cardMatchTakesTheNearestCardInTheWindowOnce() throws Exception {
		// Point times are minutes after midnight: 570 is 09:30 and 540 is 09:00, listed out of
		// order. The window is 30 minutes on each side.
		add("wtbd_shift", "{'id':8,'entryentity':[{'pointdesc':{'id':2},'pointtime':570},{'pointdesc':{'id':1},'pointtime':540}]}");
		String rule = ",8,{'beforeMinutes':30,'afterMinutes':30},'2026-03-09']";
		// For 09:00, the window 08:30 to 09:30 holds 08:55 and 09:05, both 5 minutes off, and the
		// earlier 08:55 (id 2) wins. For 09:30, 09:05 (id 3) is the only free card in 09:00 to
		// 10:00. The card at 08:25 falls outside both windows.
		assertEquals("[2, 3]", pick(sign("getEffectiveCard", "[[{'id':1,'signPoint':'2026-03-09 08:25:00'},{'id':3,'signPoint':'2026-03-09 09:05:00'},"
				+ "{'id':2,'signPoint':'2026-03-09 08:55:00'}]" + rule), "sourceId"));
		// Without card 2, 09:05 goes to the 09:00 point. That leaves nothing in 09:00 to 10:00 for
		// 09:30, since 08:25 is too early, so the second source is null.
		String matched = sign("getEffectiveCard", "[[{'id':1,'signPoint':'2026-03-09 08:25:00'},{'id':3,'signPoint':'2026-03-09 09:05:00'}]" + rule);
		assertEquals("[3, null]", pick(matched, "sourceId"));
		assertEquals("[2026-03-09 09:00:00, 2026-03-09 09:30:00]", pick(matched, "mustPoint"));
	}

	@Test
	void matchTaskReplacesTheDaysMultiCardOfEachRoster() throws Exception {
		// Card 9 of file 1001 on the 2nd is expected to be deleted and replaced, and the roster
		// added for bo 1009 is expected to leave no card. One row with id 1 should remain, its
		// entries sourced from punches 2 and 3.
		add("wtpm_multicard", "{'id':9,'attfile':{'boid':1001},'shiftdate':'2026-03-02','entryentity':[]}");
		add("wts_roster", "{'attfilebo':{'id':1009},'rosterdate':'2026-03-02','shift':{'id':7}}");
		sign("executeCardMatchTask", "[{'startDate':'2026-03-02','endDate':'2026-03-02'}]");
		String multiCards = table("wtpm_multicard");
		assertEquals("[1]", pick(multiCards, "id"));
		assertEquals("[{\"id\":2}, {\"id\":3}]", pick(JSON.parseArray(multiCards).getJSONObject(0).getString("entryentity"), "source"));
	}

	@Test
	void getSignCardsKeepsCardsOfTheSignDayShiftedByTagInPermittedOrgs() throws Exception {
		// Card 5 is at 23:00 on the 2nd with tag '2', card 6 at 08:00 on the 3rd with tag '1', and
		// card 7 on the 3rd in org 20.
		add("wtpm_signcard", "{'id':5,'attfilebo':{'id':1001},'signpoint':'2026-03-02 23:00:00','pointtag':'2','org':{'id':10}}");
		add("wtpm_signcard", "{'id':6,'attfilebo':{'id':1001},'signpoint':'2026-03-03 08:00:00','pointtag':'1','org':{'id':10}}");
		add("wtpm_signcard", "{'id':7,'attfilebo':{'id':1001},'signpoint':'2026-03-03 09:00:00','org':{'id':20}}");
		String param = "[{'attFileBoIdSet':[1001],'startDate':'2026-03-03','endDate':'2026-03-03','properties':'id','checkAuth':";
		// With the permission check, card 7 of org 20 drops out. Card 6 is absent from both
		// queries for the 3rd but is expected for the 2nd in the per-file range query below.
		assertEquals("[4, 5]", pick(sign("getSignCards", param + "true}]"), "id"));
		assertEquals("[4, 5, 7]", pick(sign("getSignCards", param + "false}]"), "id"));
		assertEquals("[1, 2, 3, 6]", pick(sign("getSignCards", "[{'properties':'id','billQueryDateRangeParamList':[{'attFileBoId':1001,'startDate':'2026-03-02','endDate':'2026-03-02'}]}]"), "id"));
	}

	@Test
	void signCardsAreImportedQueriedAndInvalidated() throws Exception {
		// Card 6 names a bo without a file and card 7 lacks a sign point, so only card 5 is
		// stored, with the reasons keyed by id.
		assertEquals("{\"6\":\"no attendance file of attFileBoId 9999\",\"7\":\"attFileBoId and signPoint are required\"}", sign("batchImportSignCards",
				"[[{'id':5,'attFileBoId':1001,'signPoint':'2026-03-03 17:55:00'},{'id':6,'attFileBoId':9999,'signPoint':'2026-03-03 09:00:00'},{'id':7,'attFileBoId':1001}]]"));
		// The imported row, fifth in the table, carries org 10 copied from file 1001.
		assertEquals("{\"id\":10}", JSON.parseArray(table("wtpm_signcard")).getJSONObject(4).getString("org"));
		assertEquals("[1, 2, 3, 4, 5]", pick(sign("querySignCards", "[[1001],'id']"), "id"));
		sign("invalidSignCards", "[[1001]]");
		assertEquals("[]", table("wtpm_signcard"));
	}

	@Test
	void effectiveAndLackCardsAreInvalidatedPerBo() throws Exception {
		add("wtpm_multicard", "{'attfile':{'boid':1001},'entryentity':[{'mustpoint':'2026-03-03 09:00:00'},{'effectivepoint':'2026-03-03 18:00:00'}]}");
		add("wtpm_multicard", "{'attfile':{'boid':1002},'entryentity':[{'mustpoint':'2026-03-03 09:00:00'}]}");
		// Removes 1001's entry without an effective point, leaving one entry on each card; 1002's
		// card is untouched.
		sign("invalidLackCards", "[[1001]]");
		assertEquals("[1, 1]", QueryServiceHelper.table("wtpm_multicard").stream().map(card -> card.getDynamicObjectCollection("entryentity").size())
				.collect(Collectors.toList()).toString());
		// Next, all of 1001's effective cards are deleted, leaving only 1002's multi-card and no
		// check card.
		sign("invalidEffectiveCards", "[[1001]]");
		assertEquals("[{\"boid\":1002}]", pick(table("wtpm_multicard"), "attfile"));
		assertEquals("[]", table("wtpm_checkcard"));
	}

	@Test
	void policyIsFoundOnlyForItsReasonAndDates() throws Exception {
		// Reason 3 matches at 18:00 on the 31st because the time is cut to its day. Reason 4, or a
		// date in April, gives an empty string.
		assertEquals("\"three supplements a month\"", sup("getPolicyByReason", "[1001,3,'2026-03-31 18:00:00']"));
		assertEquals("\"\"", sup("getPolicyByReason", "[1001,4,'2026-03-10 09:00:00']"));
		assertEquals("\"\"", sup("getPolicyByReason", "[1001,3,'2026-04-01 09:00:00']"));
		assertEquals("{\"policyContent\":\"three supplements a month\"}", sup("getSupplePolicyByReason", "[1001,3,'2026-03-01 00:00:00']"));
	}

	@Test
	void quotaPoolCountsValidCardsPerBoAndMonth() throws Exception {
		// Card 5 signs in April, so it counts in a separate pool from cards 1 and 2.
		add("wtpm_signcard", "{'id':5,'attfilebo':{'id':1001},'signpoint':'2026-04-01 08:00:00'}");
		// Cards 1 and 2 share one pool, giving 2; card 5 creates April's pool with a count of 1.
		sup("signCardValidOpUpdateSupQuotaPool", "[[1,2,5],'valid']");
		assertEquals("[2, 1]", pick(table("wtpm_supquotapool"), "usedcount"));
		// An unknown op type changes nothing. Two invalids bring 2 down to 0, and a third stays at
		// 0 because of the floor, while April stays at 1.
		sup("signCardValidOpUpdateSupQuotaPool", "[[1,2,5],'other']");
		sup("signCardValidOpUpdateSupQuotaPool", "[[1,2],'invalid']");
		sup("signCardValidOpUpdateSupQuotaPool", "[[1],'invalid']");
		assertEquals("[0, 1]", pick(table("wtpm_supquotapool"), "usedcount"));
	}
}
