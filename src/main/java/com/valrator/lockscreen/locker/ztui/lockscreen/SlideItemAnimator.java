package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ay;
import android.support.v4.view.bc;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.be;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues add, remove, move and change requests and plays them as one batch in a(): removals first,
 * then moves and changes together, then additions. A holder stays in one of the lists below from
 * the request until its end callback, and b() stays true while any list is non-empty.
 */
public class SlideItemAnimator extends be {
	
	/**
	 * Counts the removals started in the current batch, for their start delays.
	 */
	private int animationIndex = 0;

	/**
	 * Requests queued since the last a() call. a() moves each kind into its own batch, and
	 * d(holder) and d() drain them early.
	 */
	private ArrayList<RecyclerView.v> pendingRemovals = new ArrayList<RecyclerView.v>();
	private ArrayList<RecyclerView.v> pendingAdditions = new ArrayList<RecyclerView.v>();
	private ArrayList<MoveInfo> pendingMoves = new ArrayList<MoveInfo>();
	private ArrayList<ChangeInfo> pendingChanges = new ArrayList<ChangeInfo>();

	/**
	 * Each entry is the copied list of one batch still waiting on its runnable. The runnable
	 * removes its own list when it runs.
	 */
	private ArrayList<ArrayList<RecyclerView.v>> additionsLists = new ArrayList<ArrayList<RecyclerView.v>>();
	private ArrayList<ArrayList<MoveInfo>> movesLists = new ArrayList<ArrayList<MoveInfo>>();
	private ArrayList<ArrayList<ChangeInfo>> changesLists = new ArrayList<ArrayList<ChangeInfo>>();

	/**
	 * Holders whose animation has started and not yet reached its end callback.
	 */
	private ArrayList<RecyclerView.v> addAnimations = new ArrayList<RecyclerView.v>();
	private ArrayList<RecyclerView.v> moveAnimations = new ArrayList<RecyclerView.v>();
	private ArrayList<RecyclerView.v> removeAnimations = new ArrayList<RecyclerView.v>();
	private ArrayList<RecyclerView.v> changeAnimations = new ArrayList<RecyclerView.v>();

	@Override
	public void a() {
		boolean removalsPending = !pendingRemovals.isEmpty();
		boolean movesPending = !pendingMoves.isEmpty();
		boolean changesPending = !pendingChanges.isEmpty();
		boolean additionsPending = !pendingAdditions.isEmpty();
		if (removalsPending || movesPending || additionsPending || changesPending) {
			for (RecyclerView.v holder : pendingRemovals) {
				animateRemoveImpl(holder);
			}
			// Reset after the loop so the next batch's first removal again gets index 1.
			animationIndex = 0;
			pendingRemovals.clear();
			// Next, move stuff
			if (movesPending) {
				// Copying lets requests that arrive while this runnable waits join a later batch
				// instead of this one.
				final ArrayList<MoveInfo> moves = new ArrayList<MoveInfo>();
				moves.addAll(pendingMoves);
				movesLists.add(moves);
				pendingMoves.clear();
				Runnable mover = new Runnable() {
					@Override
					public void run() {
						for (MoveInfo moveInfo : moves) {
							animateMoveImpl(moveInfo.holder, moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY);
						}
						moves.clear();
						movesLists.remove(moves);
					}
				};
				if (removalsPending) {
					// The moves list is non-empty here because movesPending was true, so get(0)
					// always has a holder.
					View view = moves.get(0).holder.a;
					ViewCompat.a(view, mover, g());
				} else {
					mover.run();
				}
			}
			// Next, change stuff, to run in parallel with move animations
			if (changesPending) {
				final ArrayList<ChangeInfo> changes = new ArrayList<ChangeInfo>();
				changes.addAll(pendingChanges);
				changesLists.add(changes);
				pendingChanges.clear();
				Runnable changer = new Runnable() {
					@Override
					public void run() {
						for (ChangeInfo change : changes) {
							animateChangeImpl(change);
						}
						changes.clear();
						changesLists.remove(changes);
					}
				};
				if (removalsPending) {
					View view = changes.get(0).oldHolder.a;
					ViewCompat.a(view, changer, g());
				} else {
					changer.run();
				}
			}
			// Next, add stuff
			if (additionsPending) {
				final ArrayList<RecyclerView.v> additions = new ArrayList<RecyclerView.v>();
				additions.addAll(pendingAdditions);
				additionsLists.add(additions);
				pendingAdditions.clear();
				Runnable adder = new Runnable() {
					@Override
					public void run() {
						for (RecyclerView.v holder : additions) {
							animateAddImpl(holder);
						}
						additions.clear();
						additionsLists.remove(additions);
					}
				};
				if (removalsPending || movesPending || changesPending) {
					long removeDuration = removalsPending ? g() : 0;
					long moveDuration = movesPending ? e() : 0;
					long changeDuration = changesPending ? h() : 0;
					long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
					View view = additions.get(0).a;
					ViewCompat.a(view, adder, totalDelay);
				} else {
					adder.run();
				}
			}
		}
	}

	@Override
	public boolean a(final RecyclerView.v holder) {
		d(holder);
		pendingRemovals.add(holder);
		return true;
	}

	/**
	 * The nth removal of a batch gets a start delay of 80 * n for n from 1 to 9 (80, 160 ... 720).
	 * The tenth and later start without one.
	 */
	private void animateRemoveImpl(final RecyclerView.v holder) {

		animationIndex = animationIndex + 1;
		final View view = holder.a;
		final ay animator = ViewCompat.s(view);

		removeAnimations.add(holder);

		animator.a(g()).b((float) view.getWidth());
		// Stagger the start of the first removals
		if (animationIndex < 10) {
			animator.b(80 * animationIndex);
		}

		animator.a(new AnimatorListenerAdapter() {
			@Override
			public void a(View view) {
				// The holder leaves removeAnimations before dispatchFinishedWhenDone, so the last
				// one to finish triggers i().
				l(holder);
			}

			@Override
			public void b(View view) {
				animator.a((bc) null);
				ViewCompat.a(view, 0.0F);
				i(holder);
				removeAnimations.remove(holder);
				dispatchFinishedWhenDone();
			}
		}).c();
	}

	@Override
	public boolean b(RecyclerView.v holder) {
		d(holder);
		ViewCompat.c(holder.a, 0.0F);
		pendingAdditions.add(holder);
		return true;
	}

	private void animateAddImpl(final RecyclerView.v holder) {
		final View view = holder.a;
		final ay animator = ViewCompat.s(view);
		addAnimations.add(holder);
		animator.a(1.0F).a(f()).a(new AnimatorListenerAdapter() {
			@Override
			public void a(View view) {
				n(holder);
			}

			@Override
			public void c(View view) {
				ViewCompat.c(view, 1.0F);
			}

			@Override
			public void b(View view) {
				animator.a((bc) null);
				k(holder);
				addAnimations.remove(holder);
				dispatchFinishedWhenDone();
			}
		}).c();
	}

	@Override
	public boolean a(RecyclerView.v holder, int fromX, int fromY, int toX, int toY) {
		final View view = holder.a;
		fromX += ViewCompat.n(holder.a);
		fromY += ViewCompat.o(holder.a);
		d(holder);
		int deltaX = toX - fromX;
		int deltaY = toY - fromY;
		if (deltaX == 0 && deltaY == 0) {
			j(holder);
			return false;
		}
		if (deltaX != 0) {
			ViewCompat.a(view, (float) -deltaX);
		}
		if (deltaY != 0) {
			ViewCompat.b(view, (float) -deltaY);
		}
		pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
		return true;
	}

	/**
	 * Deltas are recomputed from the stored values. Only an axis with a non-zero delta is touched,
	 * both here and in the cancel callback.
	 */
	private void animateMoveImpl(final RecyclerView.v holder, int fromX, int fromY, int toX, int toY) {
		final View view = holder.a;
		final int deltaX = toX - fromX;
		final int deltaY = toY - fromY;
		if (deltaX != 0) {
			ViewCompat.s(view).b(0.0F);
		}
		if (deltaY != 0) {
			ViewCompat.s(view).c(0.0F);
		}
		final ay animation = ViewCompat.s(view);
		moveAnimations.add(holder);
		animation.a(e()).a(new AnimatorListenerAdapter() {
			@Override
			public void a(View view) {
				m(holder);
			}

			@Override
			public void c(View view) {
				if (deltaX != 0) {
					ViewCompat.a(view, 0.0F);
				}
				if (deltaY != 0) {
					ViewCompat.b(view, 0.0F);
				}
			}

			@Override
			public void b(View view) {
				animation.a((bc) null);
				j(holder);
				moveAnimations.remove(holder);
				dispatchFinishedWhenDone();
			}
		}).c();
	}

	@Override
	public boolean a(RecyclerView.v oldHolder, RecyclerView.v newHolder, int fromX, int fromY, int toX, int toY) {
		final float prevTranslationX = ViewCompat.n(oldHolder.a);
		final float prevTranslationY = ViewCompat.o(oldHolder.a);
		final float prevAlpha = ViewCompat.e(oldHolder.a);
		d(oldHolder);
		int deltaX = (int) (toX - fromX - prevTranslationX);
		int deltaY = (int) (toY - fromY - prevTranslationY);
		// recover prev translation state after ending animation
		ViewCompat.a(oldHolder.a, prevTranslationX);
		ViewCompat.b(oldHolder.a, prevTranslationY);
		ViewCompat.c(oldHolder.a, prevAlpha);
		// A null newHolder, or one without a view, queues a change that animates only the old
		// holder.
		if (newHolder != null && newHolder.a != null) {
			// carry over translation values
			d(newHolder);
			ViewCompat.a(newHolder.a, (float) -deltaX);
			ViewCompat.b(newHolder.a, (float) -deltaY);
			ViewCompat.c(newHolder.a, 0.0F);
		}
		pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
		return true;
	}

	/**
	 * The old and new views run in parallel. Each enters changeAnimations and leaves it in its own
	 * end callback, after c/a/b are reset to 1, 0, 0.
	 */
	private void animateChangeImpl(final ChangeInfo changeInfo) {
		final RecyclerView.v holder = changeInfo.oldHolder;
		final View view = holder == null ? null : holder.a;
		final RecyclerView.v newHolder = changeInfo.newHolder;
		final View newView = newHolder != null ? newHolder.a : null;
		if (view != null) {
			final ay oldViewAnim = ViewCompat.s(view).a(h());
			changeAnimations.add(changeInfo.oldHolder);
			oldViewAnim.b((float) (changeInfo.toX - changeInfo.fromX));
			oldViewAnim.c(changeInfo.toY - changeInfo.fromY);
			oldViewAnim.a(0.0F).a(new AnimatorListenerAdapter() {
				@Override
				public void a(View view) {
					SlideItemAnimator.this.b(changeInfo.oldHolder, true);
				}

				@Override
				public void b(View view) {
					oldViewAnim.a((bc) null);
					ViewCompat.c(view, 1.0F);
					ViewCompat.a(view, 0.0F);
					ViewCompat.b(view, 0.0F);
					SlideItemAnimator.this.a(changeInfo.oldHolder, true);
					changeAnimations.remove(changeInfo.oldHolder);
					dispatchFinishedWhenDone();
				}
			}).c();
		}
		if (newView != null) {
			final ay newViewAnimation = ViewCompat.s(newView);
			changeAnimations.add(changeInfo.newHolder);
			newViewAnimation.b(0.0F).c(0.0F).a(h()).a(1.0F).a(new AnimatorListenerAdapter() {
				@Override
				public void a(View view) {
					SlideItemAnimator.this.b(changeInfo.newHolder, false);
				}

				@Override
				public void b(View view) {
					newViewAnimation.a((bc) null);
					ViewCompat.c(newView, 1.0F);
					ViewCompat.a(newView, 0.0F);
					ViewCompat.b(newView, 0.0F);
					SlideItemAnimator.this.a(changeInfo.newHolder, false);
					changeAnimations.remove(changeInfo.newHolder);
					dispatchFinishedWhenDone();
				}
			}).c();
		}
	}

	/**
	 * Walks backwards because entries may be removed. An entry is dropped only once both of its
	 * holders are cleared.
	 */
	private void endChangeAnimation(List<ChangeInfo> infoList, RecyclerView.v item) {
		for (int i = infoList.size() - 1; i >= 0; i--) {
			ChangeInfo changeInfo = infoList.get(i);
			if (endChangeAnimationIfNecessary(changeInfo, item)) {
				if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
					infoList.remove(changeInfo);
				}
			}
		}
	}

	private void endChangeInfoAnimations(ChangeInfo changeInfo) {
		if (changeInfo.oldHolder != null) {
			endChangeAnimationIfNecessary(changeInfo, changeInfo.oldHolder);
		}
		if (changeInfo.newHolder != null) {
			endChangeAnimationIfNecessary(changeInfo, changeInfo.newHolder);
		}
	}

	/**
	 * Checks the new holder first. It returns false if item is on neither side, and otherwise
	 * resets c/a/b to 1, 0, 0 and reports the end with true for the old side.
	 */
	private boolean endChangeAnimationIfNecessary(ChangeInfo changeInfo, RecyclerView.v item) {
		boolean oldItem = false;
		if (changeInfo.newHolder == item) {
			changeInfo.newHolder = null;
		} else if (changeInfo.oldHolder == item) {
			changeInfo.oldHolder = null;
			oldItem = true;
		} else {
			return false;
		}
		ViewCompat.c(item.a, 1.0F);
		ViewCompat.a(item.a, 0.0F);
		ViewCompat.b(item.a, 0.0F);
		a(item, oldItem);
		return true;
	}

	@Override
	public void d(final RecyclerView.v item) {
		final View view = item.a;
		final ay animation = ViewCompat.s(view);
		animation.b();
		for (int i = pendingMoves.size() - 1; i >= 0; i--) {
			MoveInfo moveInfo = pendingMoves.get(i);
			if (moveInfo.holder == item) {
				ViewCompat.b(view, 0.0F);
				ViewCompat.a(view, 0.0F);
				j(item);
				pendingMoves.remove(i);
			}
		}
		endChangeAnimation(pendingChanges, item);
		if (pendingRemovals.remove(item)) {
			ViewCompat.c(view, 1.0F);
			i(item);
		}
		if (pendingAdditions.remove(item)) {
			ViewCompat.c(view, 1.0F);
			k(item);
		}
		for (int i = changesLists.size() - 1; i >= 0; i--) {
			ArrayList<ChangeInfo> changes = changesLists.get(i);
			endChangeAnimation(changes, item);
			if (changes.isEmpty()) {
				changesLists.remove(i);
			}
		}
		for (int i = movesLists.size() - 1; i >= 0; i--) {
			ArrayList<MoveInfo> moves = movesLists.get(i);
			// The break assumes a holder appears at most once per move batch. It also leaves a
			// list that may already be removed from movesLists.
			for (int j = moves.size() - 1; j >= 0; j--) {
				MoveInfo moveInfo = moves.get(j);
				if (moveInfo.holder == item) {
					ViewCompat.b(view, 0.0F);
					ViewCompat.a(view, 0.0F);
					j(item);
					moves.remove(j);
					if (moves.isEmpty()) {
						movesLists.remove(i);
					}
					break;
				}
			}
		}
		for (int i = additionsLists.size() - 1; i >= 0; i--) {
			ArrayList<RecyclerView.v> additions = additionsLists.get(i);
			if (additions.remove(item)) {
				ViewCompat.c(view, 1.0F);
				k(item);
				if (additions.isEmpty()) {
					additionsLists.remove(i);
				}
			}
		}
		if (removeAnimations.remove(item)) {
		}
		if (addAnimations.remove(item)) {
		}
		if (changeAnimations.remove(item)) {
		}
		if (moveAnimations.remove(item)) {
		}
		dispatchFinishedWhenDone();
	}

	@Override
	public boolean b() {
		// True while anything is queued, waiting in a batch, or in its animation.
		return !pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty() || !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || !changeAnimations.isEmpty() || !movesLists.isEmpty() || !additionsLists.isEmpty() || !changesLists.isEmpty();
	}

	/**
	 * Runs after each list removal. It calls i() only once every list is empty.
	 */
	private void dispatchFinishedWhenDone() {
		if (!b()) {
			i();
		}
	}

	@Override
	public void d() {
		for (int i = pendingMoves.size() - 1; i >= 0; i--) {
			MoveInfo item = pendingMoves.get(i);
			View view = item.holder.a;
			ViewCompat.b(view, 0.0F);
			ViewCompat.a(view, 0.0F);
			j(item.holder);
			pendingMoves.remove(i);
		}
		for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
			RecyclerView.v item = pendingRemovals.get(i);
			i(item);
			pendingRemovals.remove(i);
		}
		for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
			RecyclerView.v item = pendingAdditions.get(i);
			View view = item.a;
			ViewCompat.c(view, 1.0F);
			k(item);
			pendingAdditions.remove(i);
		}
		for (int i = pendingChanges.size() - 1; i >= 0; i--) {
			ChangeInfo item = pendingChanges.get(i);
			endChangeInfoAnimations(item);
		}
		pendingChanges.clear();
		if (!b()) {
			return;
		}
		int listCount = movesLists.size();
		for (int i = listCount - 1; i >= 0; i--) {
			ArrayList<MoveInfo> moves = movesLists.get(i);
			int moveListCount = moves.size();
			for (int j = moveListCount - 1; j >= 0; j--) {
				MoveInfo moveInfo = moves.get(j);
				RecyclerView.v item = moveInfo.holder;
				View view = item.a;
				ViewCompat.b(view, 0.0F);
				ViewCompat.a(view, 0.0F);
				j(moveInfo.holder);
				moves.remove(j);
				if (moves.isEmpty()) {
					movesLists.remove(moves);
				}
			}
		}
		listCount = additionsLists.size();
		for (int i = listCount - 1; i >= 0; i--) {
			ArrayList<RecyclerView.v> additions = additionsLists.get(i);
			int additionListCount = additions.size();
			for (int j = additionListCount - 1; j >= 0; j--) {
				RecyclerView.v item = additions.get(j);
				View view = item.a;
				ViewCompat.c(view, 1.0F);
				k(item);
				additions.remove(j);
				if (additions.isEmpty()) {
					additionsLists.remove(additions);
				}
			}
		}
		listCount = changesLists.size();
		for (int i = listCount - 1; i >= 0; i--) {
			ArrayList<ChangeInfo> changes = changesLists.get(i);
			int changeListCount = changes.size();
			for (int j = changeListCount - 1; j >= 0; j--) {
				endChangeInfoAnimations(changes.get(j));
				if (changes.isEmpty()) {
					changesLists.remove(changes);
				}
			}
		}
		cancelAnimations(removeAnimations);
		cancelAnimations(moveAnimations);
		cancelAnimations(addAnimations);
		cancelAnimations(changeAnimations);
		i();
	}

	void cancelAnimations(List<RecyclerView.v> vpas) {
		int count = vpas.size();
		for (int i = count - 1; i >= 0; i--) {
			ViewCompat.s(vpas.get(i).a).b();
		}
	}

	/**
	 * Empty bc so each listener overrides only the callbacks it uses.
	 */
	private static class AnimatorListenerAdapter implements bc {
		@Override
		public void a(View view) {
		}

		@Override
		public void b(View view) {
		}

		@Override
		public void c(View view) {
		}
	}

	/**
	 * Each holder is set to null once its side has ended. endChangeAnimation drops the entry when
	 * both are null.
	 */
	private static class ChangeInfo {
		public RecyclerView.v oldHolder, newHolder;
		public int fromX, fromY, toX, toY;

		private ChangeInfo(RecyclerView.v oldHolder, RecyclerView.v newHolder) {
			this.oldHolder = oldHolder;
			this.newHolder = newHolder;
		}

		private ChangeInfo(RecyclerView.v oldHolder, RecyclerView.v newHolder, int fromX, int fromY, int toX, int toY) {
			this(oldHolder, newHolder);
			this.fromX = fromX;
			this.fromY = fromY;
			this.toX = toX;
			this.toY = toY;
		}

		@Override
		public String toString() {
			return "ChangeInfo{" + "oldHolder=" + oldHolder + ", newHolder=" + newHolder + ", fromX=" + fromX + ", fromY=" + fromY + ", toX=" + toX + ", toY=" + toY + '}';
		}
	}

	/**
	 * fromX/fromY already include the view's offsets at queue time.
	 */
	private static class MoveInfo {
		public RecyclerView.v holder;
		public int fromX, fromY, toX, toY;

		private MoveInfo(RecyclerView.v holder, int fromX, int fromY, int toX, int toY) {
			this.holder = holder;
			this.fromX = fromX;
			this.fromY = fromY;
			this.toX = toX;
			this.toY = toY;
		}
	}
}
