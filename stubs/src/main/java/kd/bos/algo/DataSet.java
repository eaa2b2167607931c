/* Stand-in for the platform's DataSet: the rows of a query, read once in order. */
package kd.bos.algo;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

public class DataSet {
	private final Deque<Row> rows;

	public DataSet(Collection<? extends Row> rows) {
		this.rows = new ArrayDeque<>(rows);
	}

	public boolean hasNext() {
		return !rows.isEmpty();
	}

	public Row next() {
		return rows.poll();
	}

	public DataSet union(DataSet other) {
		DataSet union = new DataSet(rows);
		union.rows.addAll(other.rows);
		return union;
	}

	public void close() {
		rows.clear();
	}
}
