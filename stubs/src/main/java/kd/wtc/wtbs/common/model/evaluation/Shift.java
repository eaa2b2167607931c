/* Stand-in for the attendance base module's Shift: a shift and its card points. */
package kd.wtc.wtbs.common.model.evaluation;

import java.util.List;

public class Shift {
	private final Long id;
	private final List<CardPoint> cardPoints;

	public Shift(Long id, List<CardPoint> cardPoints) {
		this.id = id;
		this.cardPoints = cardPoints;
	}

	public List<CardPoint> getCardPoints() {
		return cardPoints;
	}

	/** A point of the shift: its description and its minute of the shift day, past 1440 after midnight. */
	public static class CardPoint {
		private final Long pointDescId;
		private final int minute;

		public CardPoint(Long pointDescId, int minute) {
			this.pointDescId = pointDescId;
			this.minute = minute;
		}

		public Long getPointDescId() {
			return pointDescId;
		}

		public int getMinute() {
			return minute;
		}
	}
}
