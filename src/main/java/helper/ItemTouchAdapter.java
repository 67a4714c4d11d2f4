package helper;

/** An adapter whose rows can be dragged (onItemMove) or swiped away (onItemDismiss). */
public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
