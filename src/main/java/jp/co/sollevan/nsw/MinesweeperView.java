/*
 * Draws the board from a Minesweeper model as 48-pixel tiles and turns touches into game moves. A
 * plain tap opens a cell; a long press, detected by the GestureDetector, makes the next finger
 * lift flag the cell and try to open its neighbours. The first tap of a game places bombs, keeping
 * that cell free. After each touch it reads game over and clear state from the model, asks the
 * activity to show the result, and redraws.
 */
package jp.co.sollevan.nsw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MinesweeperView extends View implements GestureDetector.OnGestureListener {
	/**
	 * Read on the first tap of a game as the divisor for the bomb count.
	 */
	public static int difficulty = 0;
	private GestureDetector gesturedetector = new GestureDetector(this);
	/**
	 * Indices 0 to 8 are number tiles, 9 the flag, 10 the mine and 11 the covered tile.
	 */
	private Bitmap panel[] = new Bitmap[12];
	private static final int TABLE_X = 10;
	private static final int TABLE_Y = 15;
	private static final int CELL = 48;
	private boolean isFirstopen = true;
	private boolean isGame_over = false;
	private boolean isClear = false;
	private boolean isLongpressed = false;
	private Minesweeper msweeper = new Minesweeper(TABLE_X, TABLE_Y);

	public MinesweeperView(Context context) {
		super(context);
		Resources r = this.getResources();
		panel[0] = BitmapFactory.decodeResource(r, R.drawable.p0);
		panel[1] = BitmapFactory.decodeResource(r, R.drawable.p1);
		panel[2] = BitmapFactory.decodeResource(r, R.drawable.p2);
		panel[3] = BitmapFactory.decodeResource(r, R.drawable.p3);
		panel[4] = BitmapFactory.decodeResource(r, R.drawable.p4);
		panel[5] = BitmapFactory.decodeResource(r, R.drawable.p5);
		panel[6] = BitmapFactory.decodeResource(r, R.drawable.p6);
		panel[7] = BitmapFactory.decodeResource(r, R.drawable.p7);
		panel[8] = BitmapFactory.decodeResource(r, R.drawable.p8);
		panel[9] = BitmapFactory.decodeResource(r, R.drawable.mark);
		panel[10] = BitmapFactory.decodeResource(r, R.drawable.mine);
		panel[11] = BitmapFactory.decodeResource(r, R.drawable.unopened);
	}
	public void reset() {
		msweeper.clearTable();
		isFirstopen = true;
		isGame_over = false;
		isClear = false;
		isLongpressed = false;
	}

	@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int num;
			for (int x = 0; x < TABLE_X; x++) {
				for (int y = 0; y < TABLE_Y; y++) {
					if (!msweeper.isCellOpen(x, y)) {
						if (msweeper.isMark(x, y)) {
							canvas.drawBitmap(panel[9], x * CELL, y * CELL, null);
						} else {
							canvas.drawBitmap(panel[11], x * CELL, y * CELL, null);
						}
					} else {
						num = msweeper.getCellNumber(x, y);
						// Opened cells hold 0 to 8, since the model only opens non-bomb cells, so
						// the value indexes the number tile directly.
						canvas.drawBitmap(panel[num], x * CELL, y * CELL, null);
					}
				}
			}
			// After a loss every bomb is drawn over whatever tile was there.
			if (isGame_over) {
				for (int x = 0; x < TABLE_X; x++) {
					for (int y = 0; y < TABLE_Y; y++) {
						if (msweeper.getCellNumber(x, y) == Minesweeper.BOMB) {
							canvas.drawBitmap(panel[10], x * CELL, y * CELL, null);
						}
					}
				}
			}
		}

	@Override
		public boolean onTouchEvent(MotionEvent event) {
			// タッチ時にジェスチャをチェックする
			if (gesturedetector.onTouchEvent(event)) {
				return true; // 何もしない (true)
			}
			int cell_x, cell_y; 
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				   // Pixel to cell index, e.g. x = 130 gives 130 / 48 = 2.
				   cell_x = (int) (event.getX() / CELL);
				   cell_y = (int) (event.getY() / CELL);
				   if ((cell_x >= TABLE_X) || (cell_y >= TABLE_Y)) {
				   return true; // 範囲外を押している場合
				   }
				   if (isFirstopen == true) {
				   msweeper.setBomb(cell_x,cell_y,MinesweeperView.difficulty);
				   isFirstopen = false;
				   }
				   if (isLongpressed == true) {
				   // The flag is toggled before chording, so the chord counts it along with
				   // existing flags; a false result (flag count differs from the number) vibrates
				   // for 100 ms.
				   msweeper.flipMark(cell_x, cell_y);
				   if (msweeper.openCellmkII(cell_x, cell_y) == false) {
				   MinesweeperActivity.vibrate(100); 
				   }
				   isLongpressed = false;
				   break;
				   } else {
				   msweeper.openCell(cell_x, cell_y);
				   }
				   break;
			 

				default:
			}
			// 状態を更新
			isGame_over = msweeper.isGameover();
			isClear = msweeper.isClear();
			if (isGame_over) {
				MinesweeperActivity.gameOver();
			} else if (isClear) {
				MinesweeperActivity.gameClear();
			}

			invalidate(); // 画面再描画
			return true;
		}

	@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

	@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, 
				float velocityX, float velocityY) {
			return false;
		}

	@Override
		public void onLongPress(MotionEvent e) {
			isLongpressed = true;
		}


	// 以下，実装されてないメソッド
	@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			return false;
		}

	@Override
		public void onShowPress(MotionEvent e)
		{
		}

	@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
}
