/*
 * Layout params that carry a DragBench child's page, top-left cell and cell spans, built in code,
 * read from GridBench XML attributes, or copied from other params.
 */
package universal.meeting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import universal.meeting.R;

/**
 * Layout params of a DragBench child: the page and cell it sits in and how many cells it spans.
 */
public class DragBenchItemParams extends ViewGroup.LayoutParams {
	public int pageIndex;
	public int cellX;
	public int cellY;
	public int cellHSpan = 1;
	public int cellVSpan = 1;

	public DragBenchItemParams(int pageIndex, int cellX, int cellY, int cellHSpan, int cellVSpan) {
		// Width and height are always MATCH_PARENT; the page and cell fields describe the child's
		// place.
		super(MATCH_PARENT, MATCH_PARENT);
		this.pageIndex = pageIndex;
		this.cellX = cellX;
		this.cellY = cellY;
		this.cellHSpan = cellHSpan;
		this.cellVSpan = cellVSpan;
	}

	public DragBenchItemParams(Context c, AttributeSet attrs) {
		super(c, attrs);
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.GridBench);
		// Missing attributes default to page 0, cell 0,0 and a 1x1 span.
		pageIndex = a.getInt(R.styleable.GridBench_pageIndex, 0);
		cellX = a.getInt(R.styleable.GridBench_cellX, 0);
		cellY = a.getInt(R.styleable.GridBench_cellY, 0);
		cellHSpan = a.getInt(R.styleable.GridBench_cellHSpan, 1);
		cellVSpan = a.getInt(R.styleable.GridBench_cellVSpan, 1);
		a.recycle();
	}

	public DragBenchItemParams(ViewGroup.LayoutParams source) {
		super(source);
		// Params of any other class keep only their width and height; the cell fields keep page 0,
		// cell 0,0 and a 1x1 span.
		if (source instanceof DragBenchItemParams) {
			DragBenchItemParams p = (DragBenchItemParams) source;
			pageIndex = p.pageIndex;
			cellX = p.cellX;
			cellY = p.cellY;
			cellHSpan = p.cellHSpan;
			cellVSpan = p.cellVSpan;
		}
	}
}
