/*
 * Matches punches to the card points of one shift on one day. Points are taken in ascending minute
 * order, and each draws from a shrinking pool of free cards, so a card taken by an earlier point
 * can't be used again. Each point yields one entry with its must time, the chosen card's time and
 * id, and the point's description id. The card time and id are both null when no card fits.
 */
package kd.wtc.wtpm.business.cardmatch;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;

/**
 * 卡匹配
 */
public class CardMatchServiceImpl {
	/**
	 * 按时间顺序为班次的每个卡点取取卡范围内最近的未被使用的打卡，距离相同时取较早的
	 */
	public static List<MultiCardEntryDTO> getEffectiveCard(List<SignCardDTO> signCards, Shift shift, TakeCardRule takeCardRule, LocalDate matchDate) {
		List<MultiCardEntryDTO> entries = new ArrayList<>();
		if (shift == null) {
			return entries;
		}
		// The copy leaves the caller's list untouched. Cards without a sign point are dropped
		// because no distance can be measured for them.
		List<SignCardDTO> freeCards = new ArrayList<>(signCards);
		freeCards.removeIf(card -> card.getSignPoint() == null);
		List<Shift.CardPoint> cardPoints = new ArrayList<>(shift.getCardPoints());
		cardPoints.sort(Comparator.comparingInt(Shift.CardPoint::getMinute));
		for (Shift.CardPoint cardPoint : cardPoints) {
			// The must time is midnight of matchDate in the system zone plus the point's minute;
			// for example, 540 gives 09:00.
			long mustTime = matchDate.atStartOfDay(ZoneId.systemDefault()).plusMinutes(cardPoint.getMinute()).toInstant().toEpochMilli();
			// Window bounds are inclusive: with 30 minutes before and after, a 09:00 point accepts
			// 08:30 through 09:30. A tie on distance goes to the earlier time, so for 09:00 the
			// card at 08:55 wins over the one at 09:05.
			SignCardDTO card = freeCards.stream()
					.filter(item -> item.getSignPoint().getTime() >= mustTime - takeCardRule.getBeforeMinutes() * 60000L
							&& item.getSignPoint().getTime() <= mustTime + takeCardRule.getAfterMinutes() * 60000L)
					.min(Comparator.comparingLong((SignCardDTO item) -> Math.abs(item.getSignPoint().getTime() - mustTime))
							.thenComparing(SignCardDTO::getSignPoint))
					.orElse(null);
			// Marks the card as used; when card is null, nothing is removed.
			freeCards.remove(card);
			entries.add(new MultiCardEntryDTO(new Date(mustTime), card == null ? null : card.getSignPoint(),
					card == null ? null : card.getId(), cardPoint.getPointDescId()));
		}
		return entries;
	}
}
