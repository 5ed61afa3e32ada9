/*
 * Animates RecyclerView item changes. Removed rows slide out to the right by their own width with
 * a staggered start, and added rows fade in. Moved rows slide from their old spot back to zero
 * translation, while in a change the old view slides away and fades out as the new one slides into
 * place and fades in. Each request method sets the view's starting translation or alpha and queues
 * the holder. End listeners drop the holder from the tracking lists and call
 * dispatchFinishedWhenDone, while endAnimation and endAnimations settle views at once and dispatch
 * the matching finished callbacks.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues add, remove, move and change requests and plays them as one batch in a(): removals first,
 * then moves and changes together, then additions. A holder stays in one of the lists below from
 * the request until its end callback, and isRunning() stays true while any list is non-empty.
 */
public class SlideItemAnimator extends SimpleItemAnimator {
	
	/**
	 * Position of the current removal within its batch, used for the stagger: the first removal
	 * waits 80 ms and the third 240 ms, up to 720 ms for the ninth, and from the tenth on no delay
	 * is set here. It is reset to 0 once each batch's removals have been started.
	 */
	private int animationIndex = 0;

	/**
	 * Requests queued since the last a() call. a() moves each kind into its own batch, and
	 * endAnimation(holder) and d() drain them early.
	 */
	private ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<RecyclerView.ViewHolder>();
	private ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<RecyclerView.ViewHolder>();
	private ArrayList<MoveInfo> pendingMoves = new ArrayList<MoveInfo>();
	private ArrayList<ChangeInfo> pendingChanges = new ArrayList<ChangeInfo>();

	/**
	 * Batches copied out of the pending lists and waiting for their delayed Runnable; each
	 * Runnable empties and drops its own batch after starting it, and endAnimation can pull single
	 * holders out earlier.
	 */
	private ArrayList<ArrayList<RecyclerView.ViewHolder>> additionsLists = new ArrayList<ArrayList<RecyclerView.ViewHolder>>();
	private ArrayList<ArrayList<MoveInfo>> movesLists = new ArrayList<ArrayList<MoveInfo>>();
	private ArrayList<ArrayList<ChangeInfo>> changesLists = new ArrayList<ArrayList<ChangeInfo>>();

	/**
	 * Holders whose animator has been started; each one is removed in its end listener or by
	 * endAnimation.
	 */
	private ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<RecyclerView.ViewHolder>();
	private ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<RecyclerView.ViewHolder>();
	private ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<RecyclerView.ViewHolder>();
	private ArrayList<RecyclerView.ViewHolder> changeAnimations = new ArrayList<RecyclerView.ViewHolder>();

	@Override
	public void runPendingAnimations() {
		// The flags are read before any list is cleared, because the delays below depend on what
		// was pending on entry.
		boolean removalsPending = !pendingRemovals.isEmpty();
		boolean movesPending = !pendingMoves.isEmpty();
		boolean changesPending = !pendingChanges.isEmpty();
		boolean additionsPending = !pendingAdditions.isEmpty();
		if (removalsPending || movesPending || additionsPending || changesPending) {
			for (RecyclerView.ViewHolder holder : pendingRemovals) {
				animateRemoveImpl(holder);
			}
			animationIndex = 0;
			pendingRemovals.clear();
			// Next, move stuff
			if (movesPending) {
				// A copy is used so that requests queued while the Runnable waits land in a fresh
				// pendingMoves and not in this batch; registering the copy in movesLists keeps
				// isRunning true in the meantime.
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
						// The batch is emptied and dropped once its moves have started; from then
						// on the started animators are tracked in moveAnimations.
						movesLists.remove(moves);
					}
				};
				// When removals are playing, moves wait one remove duration, posted on the first
				// moved view; otherwise they start at once.
				if (removalsPending) {
					View view = moves.get(0).holder.itemView;
					ViewCompat.postOnAnimationDelayed(view, mover, getRemoveDuration());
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
				// Changes wait on removals only, not on moves, so changes and moves play side by
				// side.
				if (removalsPending) {
					View view = changes.get(0).oldHolder.itemView;
					ViewCompat.postOnAnimationDelayed(view, changer, getRemoveDuration());
				} else {
					changer.run();
				}
			}
			// Next, add stuff
			if (additionsPending) {
				final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<RecyclerView.ViewHolder>();
				additions.addAll(pendingAdditions);
				additionsLists.add(additions);
				pendingAdditions.clear();
				Runnable adder = new Runnable() {
					@Override
					public void run() {
						for (RecyclerView.ViewHolder holder : additions) {
							animateAddImpl(holder);
						}
						additions.clear();
						additionsLists.remove(additions);
					}
				};
				if (removalsPending || movesPending || changesPending) {
					// Additions wait for the removals plus the longer of the moves and changes:
					// remove 120, move 250 and no change give 120 + 250 = 370 ms.
					long removeDuration = removalsPending ? getRemoveDuration() : 0;
					long moveDuration = movesPending ? getMoveDuration() : 0;
					long changeDuration = changesPending ? getChangeDuration() : 0;
					long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
					View view = additions.get(0).itemView;
					ViewCompat.postOnAnimationDelayed(view, adder, totalDelay);
				} else {
					adder.run();
				}
			}
		}
	}

	@Override
	public boolean animateRemove(final RecyclerView.ViewHolder holder) {
		// Ending any running animation first makes the slide start from a settled view; returning
		// true asks RecyclerView to call runPendingAnimations.
		endAnimation(holder);
		pendingRemovals.add(holder);
		return true;
	}

	private void animateRemoveImpl(final RecyclerView.ViewHolder holder) {

		animationIndex = animationIndex + 1;
		final View view = holder.itemView;
		final ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);

		// The holder is tracked from this point, before its start delay runs, so isRunning stays
		// true during the stagger.
		removeAnimations.add(holder);

		// Slides right by the view's width, so a row 720 wide ends at translationX 720.
		animator.setDuration(getRemoveDuration()).translationX((float) view.getWidth());
		// Stagger the start of the first removals
		if (animationIndex < 10) {
			animator.setStartDelay(80 * animationIndex);
		}

		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(View view) {
				// The holder leaves removeAnimations before dispatchFinishedWhenDone, so the last
				// one to finish triggers dispatchAnimationsFinished().
				dispatchRemoveStarting(holder);
			}

			@Override
			public void onAnimationEnd(View view) {
				// ViewCompat.animate hands back the same animator for this view on later calls, so
				// the listener and start delay are cleared and the translation is reset before the
				// holder can be reused.
				animator.setListener((ViewPropertyAnimatorListener) null);
				animator.setStartDelay(0);
				ViewCompat.setTranslationX(view, 0.0F);
				dispatchRemoveFinished(holder);
				removeAnimations.remove(holder);
				dispatchFinishedWhenDone();
			}
		}).start();
	}

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder) {
		endAnimation(holder);
		// The view is hidden now so that it stays invisible while additions wait for earlier
		// kinds, up to 370 ms in the example above.
		ViewCompat.setAlpha(holder.itemView, 0.0F);
		pendingAdditions.add(holder);
		return true;
	}

	private void animateAddImpl(final RecyclerView.ViewHolder holder) {
		final View view = holder.itemView;
		final ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
		addAnimations.add(holder);
		animator.alpha(1.0F).setDuration(getAddDuration()).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(View view) {
				dispatchAddStarting(holder);
			}

			@Override
			public void onAnimationCancel(View view) {
				// A cancelled fade leaves the view fully shown instead of partly transparent.
				ViewCompat.setAlpha(view, 1.0F);
			}

			@Override
			public void onAnimationEnd(View view) {
				animator.setListener((ViewPropertyAnimatorListener) null);
				dispatchAddFinished(holder);
				addAnimations.remove(holder);
				dispatchFinishedWhenDone();
			}
		}).start();
	}

	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
		final View view = holder.itemView;
		// Starting from the visible position lets an interrupted move continue: layout fromX 0
		// with translationX 30 and toX 100 gives deltaX 70, and translationX -70 keeps the view
		// drawn at 30 until it slides.
		fromX += ViewCompat.getTranslationX(holder.itemView);
		fromY += ViewCompat.getTranslationY(holder.itemView);
		endAnimation(holder);
		int deltaX = toX - fromX;
		int deltaY = toY - fromY;
		// With nothing to move, the holder is finished at once, and returning false says that no
		// pending animation was queued.
		if (deltaX == 0 && deltaY == 0) {
			dispatchMoveFinished(holder);
			return false;
		}
		if (deltaX != 0) {
			ViewCompat.setTranslationX(view, (float) -deltaX);
		}
		if (deltaY != 0) {
			ViewCompat.setTranslationY(view, (float) -deltaY);
		}
		pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
		return true;
	}

	private void animateMoveImpl(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
		final View view = holder.itemView;
		final int deltaX = toX - fromX;
		final int deltaY = toY - fromY;
		// These calls and the one below act on the same per-view animator, so only the changed
		// axes animate back to 0, in a single start.
		if (deltaX != 0) {
			ViewCompat.animate(view).translationX(0.0F);
		}
		if (deltaY != 0) {
			ViewCompat.animate(view).translationY(0.0F);
		}
		final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
		moveAnimations.add(holder);
		animation.setDuration(getMoveDuration()).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(View view) {
				dispatchMoveStarting(holder);
			}

			@Override
			public void onAnimationCancel(View view) {
				// Cancelling snaps the changed axes to 0, which is the view's layout position.
				if (deltaX != 0) {
					ViewCompat.setTranslationX(view, 0.0F);
				}
				if (deltaY != 0) {
					ViewCompat.setTranslationY(view, 0.0F);
				}
			}

			@Override
			public void onAnimationEnd(View view) {
				animation.setListener((ViewPropertyAnimatorListener) null);
				dispatchMoveFinished(holder);
				moveAnimations.remove(holder);
				dispatchFinishedWhenDone();
			}
		}).start();
	}

	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
		// endAnimation may reset translation and alpha, so they are read before it and restored
		// after it; the delta then counts only the distance not yet covered. Going from y 0 to 100
		// with translationY 20 gives deltaY 80, and the new view starts at translationY -80 with
		// alpha 0.
		final float prevTranslationX = ViewCompat.getTranslationX(oldHolder.itemView);
		final float prevTranslationY = ViewCompat.getTranslationY(oldHolder.itemView);
		final float prevAlpha = ViewCompat.getAlpha(oldHolder.itemView);
		endAnimation(oldHolder);
		int deltaX = (int) (toX - fromX - prevTranslationX);
		int deltaY = (int) (toY - fromY - prevTranslationY);
		// recover prev translation state after ending animation
		ViewCompat.setTranslationX(oldHolder.itemView, prevTranslationX);
		ViewCompat.setTranslationY(oldHolder.itemView, prevTranslationY);
		ViewCompat.setAlpha(oldHolder.itemView, prevAlpha);
		// newHolder may be null, in which case only the old view animates.
		if (newHolder != null && newHolder.itemView != null) {
			// carry over translation values
			endAnimation(newHolder);
			ViewCompat.setTranslationX(newHolder.itemView, (float) -deltaX);
			ViewCompat.setTranslationY(newHolder.itemView, (float) -deltaY);
			ViewCompat.setAlpha(newHolder.itemView, 0.0F);
		}
		pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
		return true;
	}

	private void animateChangeImpl(final ChangeInfo changeInfo) {
		final RecyclerView.ViewHolder holder = changeInfo.oldHolder;
		final View view = holder == null ? null : holder.itemView;
		final RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
		final View newView = newHolder != null ? newHolder.itemView : null;
		if (view != null) {
			final ViewPropertyAnimatorCompat oldViewAnim = ViewCompat.animate(view).setDuration(getChangeDuration());
			changeAnimations.add(changeInfo.oldHolder);
			// The old view slides by the full from-to distance while fading out, and its alpha and
			// translation are reset in its end listener for reuse.
			oldViewAnim.translationX((float) (changeInfo.toX - changeInfo.fromX));
			oldViewAnim.translationY(changeInfo.toY - changeInfo.fromY);
			oldViewAnim.alpha(0.0F).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(View view) {
					SlideItemAnimator.this.dispatchChangeStarting(changeInfo.oldHolder, true);
				}

				@Override
				public void onAnimationEnd(View view) {
					oldViewAnim.setListener((ViewPropertyAnimatorListener) null);
					ViewCompat.setAlpha(view, 1.0F);
					ViewCompat.setTranslationX(view, 0.0F);
					ViewCompat.setTranslationY(view, 0.0F);
					SlideItemAnimator.this.dispatchChangeFinished(changeInfo.oldHolder, true);
					changeAnimations.remove(changeInfo.oldHolder);
					dispatchFinishedWhenDone();
				}
			}).start();
		}
		if (newView != null) {
			final ViewPropertyAnimatorCompat newViewAnimation = ViewCompat.animate(newView);
			changeAnimations.add(changeInfo.newHolder);
			// The new view slides from its offset back to 0 while fading in from 0.
			newViewAnimation.translationX(0.0F).translationY(0.0F).setDuration(getChangeDuration()).alpha(1.0F).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(View view) {
					SlideItemAnimator.this.dispatchChangeStarting(changeInfo.newHolder, false);
				}

				@Override
				public void onAnimationEnd(View view) {
					newViewAnimation.setListener((ViewPropertyAnimatorListener) null);
					ViewCompat.setAlpha(newView, 1.0F);
					ViewCompat.setTranslationX(newView, 0.0F);
					ViewCompat.setTranslationY(newView, 0.0F);
					SlideItemAnimator.this.dispatchChangeFinished(changeInfo.newHolder, false);
					changeAnimations.remove(changeInfo.newHolder);
					dispatchFinishedWhenDone();
				}
			}).start();
		}
	}

	private void endChangeAnimation(List<ChangeInfo> infoList, RecyclerView.ViewHolder item) {
		// Walks backwards so that removals do not shift entries still to be visited; an entry is
		// dropped only once both of its holders have been cleared.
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
	 * Clears whichever slot holds item, checking newHolder first, then snaps its view to full
	 * alpha and zero translation and dispatches the finish, with true only for the old holder.
	 * Returns false if item is in neither slot.
	 */
	private boolean endChangeAnimationIfNecessary(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
		boolean oldItem = false;
		if (changeInfo.newHolder == item) {
			changeInfo.newHolder = null;
		} else if (changeInfo.oldHolder == item) {
			changeInfo.oldHolder = null;
			oldItem = true;
		} else {
			return false;
		}
		ViewCompat.setAlpha(item.itemView, 1.0F);
		ViewCompat.setTranslationX(item.itemView, 0.0F);
		ViewCompat.setTranslationY(item.itemView, 0.0F);
		dispatchChangeFinished(item, oldItem);
		return true;
	}

	@Override
	public void endAnimation(final RecyclerView.ViewHolder item) {
		final View view = item.itemView;
		final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
		// Cancelling first stops the view mid-animation; the searches below then settle the holder
		// wherever it still sits and dispatch its finish.
		animation.cancel();
		for (int i = pendingMoves.size() - 1; i >= 0; i--) {
			MoveInfo moveInfo = pendingMoves.get(i);
			if (moveInfo.holder == item) {
				ViewCompat.setTranslationY(view, 0.0F);
				ViewCompat.setTranslationX(view, 0.0F);
				dispatchMoveFinished(item);
				pendingMoves.remove(i);
			}
		}
		endChangeAnimation(pendingChanges, item);
		if (pendingRemovals.remove(item)) {
			ViewCompat.setAlpha(view, 1.0F);
			dispatchRemoveFinished(item);
		}
		if (pendingAdditions.remove(item)) {
			ViewCompat.setAlpha(view, 1.0F);
			dispatchAddFinished(item);
		}
		for (int i = changesLists.size() - 1; i >= 0; i--) {
			ArrayList<ChangeInfo> changes = changesLists.get(i);
			endChangeAnimation(changes, item);
			// A change batch is dropped once endChangeAnimation has emptied it.
			if (changes.isEmpty()) {
				changesLists.remove(i);
			}
		}
		for (int i = movesLists.size() - 1; i >= 0; i--) {
			ArrayList<MoveInfo> moves = movesLists.get(i);
			for (int j = moves.size() - 1; j >= 0; j--) {
				MoveInfo moveInfo = moves.get(j);
				if (moveInfo.holder == item) {
					ViewCompat.setTranslationY(view, 0.0F);
					ViewCompat.setTranslationX(view, 0.0F);
					dispatchMoveFinished(item);
					moves.remove(j);
					if (moves.isEmpty()) {
						movesLists.remove(i);
					}
					// Stops scanning this batch after the first match; the batch may just have
					// been removed from movesLists.
					break;
				}
			}
		}
		for (int i = additionsLists.size() - 1; i >= 0; i--) {
			ArrayList<RecyclerView.ViewHolder> additions = additionsLists.get(i);
			if (additions.remove(item)) {
				ViewCompat.setAlpha(view, 1.0F);
				dispatchAddFinished(item);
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
		// This may fire dispatchAnimationsFinished if this holder was the last one tracked.
		dispatchFinishedWhenDone();
	}

	@Override
	public boolean isRunning() {
		// True while any of the eleven lists holds something, whether pending requests, waiting
		// batches or started animators.
		return !pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty() || !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || !changeAnimations.isEmpty() || !movesLists.isEmpty() || !additionsLists.isEmpty() || !changesLists.isEmpty();
	}

	/**
	 * Runs after each list removal. It calls dispatchAnimationsFinished() only once every list is empty.
	 */
	private void dispatchFinishedWhenDone() {
		if (!isRunning()) {
			dispatchAnimationsFinished();
		}
	}

	/**
	 * Settles pending requests first: pending removals only get their finish dispatched, and
	 * pending changes are ended per holder before the list is cleared. If nothing else is tracked
	 * it returns there. Otherwise the waiting batches are settled, the started animators are
	 * cancelled and dispatchAnimationsFinished is called.
	 */
	@Override
	public void endAnimations() {
		for (int i = pendingMoves.size() - 1; i >= 0; i--) {
			MoveInfo item = pendingMoves.get(i);
			View view = item.holder.itemView;
			ViewCompat.setTranslationY(view, 0.0F);
			ViewCompat.setTranslationX(view, 0.0F);
			dispatchMoveFinished(item.holder);
			pendingMoves.remove(i);
		}
		// Pending removals have not been moved yet, so their views need no reset.
		for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
			RecyclerView.ViewHolder item = pendingRemovals.get(i);
			dispatchRemoveFinished(item);
			pendingRemovals.remove(i);
		}
		for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
			RecyclerView.ViewHolder item = pendingAdditions.get(i);
			View view = item.itemView;
			ViewCompat.setAlpha(view, 1.0F);
			dispatchAddFinished(item);
			pendingAdditions.remove(i);
		}
		for (int i = pendingChanges.size() - 1; i >= 0; i--) {
			ChangeInfo item = pendingChanges.get(i);
			endChangeInfoAnimations(item);
		}
		pendingChanges.clear();
		if (!isRunning()) {
			return;
		}
		int listCount = movesLists.size();
		for (int i = listCount - 1; i >= 0; i--) {
			ArrayList<MoveInfo> moves = movesLists.get(i);
			int moveListCount = moves.size();
			for (int j = moveListCount - 1; j >= 0; j--) {
				MoveInfo moveInfo = moves.get(j);
				RecyclerView.ViewHolder item = moveInfo.holder;
				View view = item.itemView;
				ViewCompat.setTranslationY(view, 0.0F);
				ViewCompat.setTranslationX(view, 0.0F);
				dispatchMoveFinished(moveInfo.holder);
				moves.remove(j);
				if (moves.isEmpty()) {
					movesLists.remove(moves);
				}
			}
		}
		listCount = additionsLists.size();
		for (int i = listCount - 1; i >= 0; i--) {
			ArrayList<RecyclerView.ViewHolder> additions = additionsLists.get(i);
			int additionListCount = additions.size();
			for (int j = additionListCount - 1; j >= 0; j--) {
				RecyclerView.ViewHolder item = additions.get(j);
				View view = item.itemView;
				ViewCompat.setAlpha(view, 1.0F);
				dispatchAddFinished(item);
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
				changes.remove(j);
				if (changes.isEmpty()) {
					changesLists.remove(changes);
				}
			}
		}
		cancelAnimations(removeAnimations);
		cancelAnimations(moveAnimations);
		cancelAnimations(addAnimations);
		cancelAnimations(changeAnimations);
		dispatchAnimationsFinished();
	}

	/**
	 * Walks backwards so that, if cancelling triggers an end listener that removes the holder, the
	 * unvisited entries keep their indexes.
	 */
	void cancelAnimations(List<RecyclerView.ViewHolder> vpas) {
		int count = vpas.size();
		for (int i = count - 1; i >= 0; i--) {
			ViewCompat.animate(vpas.get(i).itemView).cancel();
		}
	}

	/**
	 * A no-op base, so each listener overrides only the callbacks it needs.
	 */
	private static class AnimatorListenerAdapter implements ViewPropertyAnimatorListener {
		@Override
		public void onAnimationStart(View view) {
		}

		@Override
		public void onAnimationEnd(View view) {
		}

		@Override
		public void onAnimationCancel(View view) {
		}
	}

	/**
	 * Each holder slot is set to null when that side is ended; the entry counts as finished once
	 * both slots are null.
	 */
	private static class ChangeInfo {
		public RecyclerView.ViewHolder oldHolder, newHolder;
		public int fromX, fromY, toX, toY;

		private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
			this.oldHolder = oldHolder;
			this.newHolder = newHolder;
		}

		private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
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
	 * fromX and fromY already include the translation the view had when animateMove was called.
	 */
	private static class MoveInfo {
		public RecyclerView.ViewHolder holder;
		public int fromX, fromY, toX, toY;

		private MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
			this.holder = holder;
			this.fromX = fromX;
			this.fromY = fromY;
			this.toX = toX;
			this.toY = toY;
		}
	}
}
