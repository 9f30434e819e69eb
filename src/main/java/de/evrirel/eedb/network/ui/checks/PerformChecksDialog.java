/*
 * Progress dialog that runs the subclass's performChecks and streams the results into a
 * CheckResultsTableModel through the nested FlushCheckMonitor. The monitor drops any result that
 * isSame as an earlier one, buffers the rest and hands them to the table on the Swing event thread
 * at most once per second. Cancelling, or closing the window, only sets the abort flag. The next
 * new result then flushes the buffer and throws Aborted, which perform catches so the run ends
 * quietly. close adds whatever is still buffered.
 */
package de.evrirel.eedb.network.ui.checks;

import com.jgoodies.forms.factories.ButtonBarFactory;

import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.CheckResultsTableModel;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class PerformChecksDialog extends NewProgressDialog {

	public static class FlushCheckMonitor implements CheckMonitor {
		public final CheckResultsTableModel resultsTableModel;

		public static class Aborted extends RuntimeException {
		}

		public FlushCheckMonitor(CheckResultsTableModel resultsTableModel) {
			this.resultsTableModel = resultsTableModel;
		}

		public boolean abbort = false;
		public int resultCnt = 0;
		private final List<CheckResult> buffer = new ArrayList<CheckResult>();
		private final List<CheckResult> checkResultList = new ArrayList<CheckResult>();
		private long lastFlush = System.currentTimeMillis();

		private boolean containsResult(CheckResult r) {
			for (CheckResult result : checkResultList) {
				if (result.isSame(r)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void receiveResult(CheckResult r) {
			if (!containsResult(r)) {
				buffer.add(r);
				checkResultList.add(r);
				refresh();
			}
		}

		private void refresh() {
			// pass buffered results to the table at most once per second, or immediately on abort
			if (abbort || System.currentTimeMillis() - lastFlush > 1 * 1000) {
				// The buffer is copied before clearing because the posted Runnable runs later,
				// while the buffer is already being refilled. For example, with results at 0.3 s,
				// 0.7 s and 1.2 s after the last flush, the first two wait and the third sends all
				// three at once.
				final List<CheckResult> buf = new ArrayList<CheckResult>(buffer);
				buffer.clear();

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						resultsTableModel.addRowObjects(
							buf
						);
					}
				});
				lastFlush=System.currentTimeMillis();
			}
			if (abbort) {
				// Abort takes effect only when a new, non-duplicate result arrives, since only
				// those calls reach this check.
				throw new Aborted();
			}
			// Counts unique results taken without an abort; an aborting call throws before
			// reaching this.
			resultCnt++;
		}

		public void flushBuffer() {
			if (!buffer.isEmpty()) {
				resultsTableModel.addRowObjects(
					buffer
				);
				buffer.clear();
			}
		}

		@Override
		public void receiveResults(Collection<CheckResult> rs) {
			for (CheckResult checkResult : rs) {
				receiveResult(checkResult);
			}
		}
	}

	public PerformChecksDialog(String title, String message, CheckResultsTableModel model) {
		super(title, message);
		monitor = new FlushCheckMonitor(model);

	}

	protected abstract void performChecks()
			;

	protected final FlushCheckMonitor monitor;
	@Override
	protected final List<LocalizedException> perform() {
		try {
			performChecks();
			return null;
		} catch (FlushCheckMonitor.Aborted e) {
			return null;
		}
	}

	@Override
	public JComponent buildContent() {
		JComponent content = super.buildContent();
		content.add(ButtonBarFactory.buildCenteredBar(
			createCancelButton()
		), BorderLayout.SOUTH);
		return content;
	}

	@Override
	public void doCancel(){
		monitor.abbort=true;
	}

	@Override
	public void doCloseWindow() {
		doCancel();
	}

	@Override
	public void close() {
		super.close();
		// Adds the results still held back by the one-second throttle once the dialog has closed.
		monitor.flushBuffer();
	}
}
