/*
 * Holds the state of one minesweeper board and applies the game rules to it. The grid is stored
 * with a one-cell frame of sentinel values on every side, so neighbour scans over the eight
 * offsets need no bounds checks. Public methods take zero-based coordinates and add one. Callers
 * clear the table, call setBomb with the first tapped cell, then open, chord and flag cells while
 * polling isGameover and isClear. Each opening adds to a count of opened cells, which isClear
 * compares with the number of safe cells fixed by setBomb.
 */
package jp.co.sollevan.nsw;

import java.util.Random;

/**
 * マインスイーパ
 * 
 */

public class Minesweeper {
	private int table_x;
	private int table_y;
	/**
	 * Per-cell value: BOMB, BORDER on the frame, otherwise the count of adjacent bombs (0 to 8)
	 * once setBomb has run.
	 */
	private int table_n[][];
	/**
	 * OPENED where a cell is shown; frame cells start as OPENED so opening loops and chording skip
	 * them.
	 */
	private int table_v[][];
	/**
	 * OPENED where a flag is set, 0 otherwise; the frame holds BORDER so it is not counted as a
	 * flag.
	 */
	private int table_m[][];
	private int opened_cell = 0; // 開いたセル
	/**
	 * Stays -1 until setBomb runs, so isClear cannot report a clear before bombs are placed, since
	 * opened_cell starts at 0.
	 */
	private int open_cell_num = -1; // 開けるセルの総数（爆弾セル以外）
	private int bomb_num;
	private boolean isGame_over = false;
	// 周囲8方向の探索用オフセット
	private final static int[] scan_x = { -1, 0, 1, -1, 1, -1, 0, 1 };
	private final static int[] scan_y = { -1, -1, -1, 0, 0, 1, 1, 1 };

	final static int BOMB = -1;
	private final static int BORDER = -2; // 番兵
	private final static int OPENED = 1;

	/**
	 * コンストラクタ
	 * 
	 */
	Minesweeper(int _table_x, int _table_y) {
		// Two extra columns and rows hold the sentinel frame; for example a 10 by 15 board is
		// stored as 12 by 17.
		table_x = _table_x + 2;
		table_y = _table_y + 2;
		table_n = new int[table_y][table_x];
		table_v = new int[table_y][table_x];
		table_m = new int[table_y][table_x];
		// 上下の番兵
		for (int x = 0; x < table_x; x++) {
			table_n[0][x] = BORDER;
			table_n[table_y - 1][x] = BORDER;
			table_v[0][x] = OPENED;
			table_v[table_y - 1][x] = OPENED;
			table_m[0][x] = BORDER;
			table_m[table_y - 1][x] = BORDER;
		}
		// 左右の番兵
		for (int y = 0; y < table_y; y++) {
			table_n[y][0] = BORDER;
			table_n[y][table_x - 1] = BORDER;
			table_v[y][0] = OPENED;
			table_v[y][table_x - 1] = OPENED;
			table_m[y][0] = BORDER;
			table_m[y][table_x - 1] = BORDER;
		}
	}

	/**
	 * テーブルを空に初期化
	 */
	public void clearTable() {
		isGame_over = false;
		opened_cell = 0;
		open_cell_num = -1;
		for (int x =  1; x <  table_x - 1; x++) {
			for (int y = 1; y < table_y-1; y++) {
				table_n[y][x] = 0;
				table_v[y][x] = 0;
				table_m[y][x] = 0;
			}
		}
	}

	/**
	 * テーブルに爆弾を配置します。爆弾数はセル数を難易度で割った数
	 */
	public void setBomb(int x, int y, int difficulty) {
		// For example a 10 by 15 board at difficulty 5 gives 150 / 5 = 30 bombs and 120 safe
		// cells; integer division drops any remainder.
		bomb_num = (table_x - 2) * (table_y - 2) / difficulty; // 爆弾数
		open_cell_num = (table_x - 2) * (table_y - 2) - bomb_num; // 開くセル
		x++; y++;
		// ここで爆弾を配置
		Random rnd = new Random(System.currentTimeMillis());
		int rx, ry;
		for (int n = 0; n < bomb_num; n++) {
			// Random positions fall in 1..width and 1..height, inside the frame.
			rx = rnd.nextInt(table_x-2) + 1;
			ry = rnd.nextInt(table_y-2) + 1;
			// 最初に開くセルには爆弾を置かない
			if ((rx == x) && (ry == y)) {
				// Retries the draw; the same happens for a cell that already holds a bomb, so
				// exactly bomb_num distinct bombs are placed.
				n--;
				continue;
			} else {
				if (table_n[ry][rx] != BOMB) {
					table_n[ry][rx] = BOMB;
				} else if (table_n[ry][rx] == BOMB) {
					n--; // テーブルを埋めるための処理
				}
			}
		}

		// マインスイーパのテーブルを作成
		for (int _x = 1; _x < (table_x-1); _x++) {
			for (int _y = 1; _y < (table_y-1); _y++) {
				int bomb_num_ = 0;
				// 爆弾セル以外を探索
				if (table_n[_y][_x] != BOMB) {
					// Frame cells hold BORDER, not BOMB, so edge cells count only real neighbours.
					for (int n = 0; n < 8; n++) {
						if (table_n[_y + scan_y[n]][_x + scan_x[n]] == BOMB) {
							bomb_num_++;
						}
					}
					table_n[_y][_x] = bomb_num_;
				}
			}
		}
	}

	/**
	 * テーブルからセルの数値を取得します
	 */
	public int getCellNumber(int x, int y) {
		return table_n[y + 1][x + 1];
	}

	/**
	 * テーブルからセルが開かれているかどうかを取得します
	 */
	public boolean isCellOpen(int x, int y) {
		return (table_v[y + 1][x + 1] == OPENED);
	}

	/**
	 * 数字セルを開けるためのメソッド 開けた場合にはtrueを、そうでない場合はfalseを返します
	 */
	public boolean openCellmkII(int x, int y) {
		x++; y++;
		// 目印を参照して、一致しているかどうかを確認
		if ((table_n[y][x] > 0) && (table_v[y][x] == OPENED)) {
			int n = 0;
			for (int i = 0; i < 8; i++) {
				// Frame cells hold BORDER in table_m, so they never count as flags; nor does a flag
				// left hidden on a cell that has since been opened.
				if ((table_m[y + scan_y[i]][x + scan_x[i]] == OPENED)
						&& (table_v[y + scan_y[i]][x + scan_x[i]] != OPENED)) {
					n++;
				}
			}
			// 周囲のマーク数と数値セルの数字が一致しているかを確認
			if (n != table_n[y][x]) {
				// 数字と目印の数が異なる場合
				return false;
			}
			// 数字とマークのセル数が一致しているので8方向に関して処理を行う
			for (int i = 0; i < 8; i++) {
				// 0セルを開けるパターン
				if (table_n[y + scan_y[i]][x + scan_x[i]] == 0) {
					// A zero neighbour starts the flood fill; an already opened one is not counted
					// twice because openBlank checks table_v first.
					openBlank(x + scan_x[i], y + scan_y[i]);
				} else if ((table_n[y + scan_y[i]][x + scan_x[i]] != BOMB)
						&& (table_v[y + scan_y[i]][x + scan_x[i]] != OPENED)) {
					table_v[y + scan_y[i]][x + scan_x[i]] = OPENED;
					opened_cell++;
				} else if ((table_n[y + scan_y[i]][x + scan_x[i]] == BOMB)
						&& (table_m[y + scan_y[i]][x + scan_x[i]] != OPENED)) {
					// 数字セルから目印までの探索に含まれる爆弾を開けるパターン
					// 爆弾が立っていないときに爆弾を開けようとするとゲームオーバー
					// 強制的にゲームオーバーを実行する
					isGame_over = true;
				}
			}
		}
		// Opens the number cells bordering any zero cells revealed above, as after a plain open.
		openNumCell();
		return true;
	}

	public void openCell(int x, int y) {
		_openCell(x + 1, y + 1);
	}

	/**
	 * テーブルからセルを開くためのメソッド
	 */
	private void _openCell(int x, int y) {
		// A zero cell opens its connected zero region and then the numbers around it; an already
		// opened number does nothing, and a bomb ends the game without being marked open.
		if (table_n[y][x] == 0) {
			openBlank(x, y);
			openNumCell();
		} else if ((table_n[y][x] > 0) && (table_v[y][x] != OPENED)) {
			table_v[y][x] = OPENED;
			opened_cell++;
		} else if (table_n[y][x] == BOMB) {
			isGame_over = true;
		}
	}

	/**
	 * テーブル内の数値が0の空白セルを開けるためのメソッド
	 */
	private void openBlank(int x, int y) {
		if ((table_n[y][x] == 0) && (table_v[y][x] != OPENED)) {
			table_v[y][x] = OPENED;
			opened_cell++;
		}
		// Recursion continues only through unopened zero cells, and frame cells hold BORDER, so it
		// stops at numbers and at the edge.
		for (int n = 0; n < 8; n++) {
			if ((table_n[y + scan_y[n]][x + scan_x[n]] == 0)
					&& (table_v[y + scan_y[n]][x + scan_x[n]] != OPENED)) {
				// 再帰呼び出し
				openBlank(x + scan_x[n], y + scan_y[n]);
			}
		}
	}

	/**
	 * テーブル内の数値セルを開けるためのメソッド
	 */
	private void openNumCell() {
		// Scans the whole board and opens each unopened cell next to an opened zero; such a cell
		// cannot be a bomb, since a zero has no adjacent bombs.
		for (int _x = 1; _x < (table_x-1); _x++) {
			for (int _y = 1; _y < (table_y-1); _y++) {
				boolean open_flag = false;
				if (table_v[_y][_x] != OPENED) {
					for (int n = 0; n < 8; n++) {
						if ((table_n[_y + scan_y[n]][_x + scan_x[n]] == 0)
								&& (table_v[_y + scan_y[n]][_x + scan_x[n]] == OPENED)) {
							open_flag = true;
						}
					}
					if (open_flag) {
						table_v[_y][_x] = OPENED;
						opened_cell++;
					}
				}
			}
		}
	}

	/**
	 * ゲームオーバーかどうかを返す。ゲームオーバーの場合にはtrueを、 それ以外の場合にはfalseを返す。
	 */
	public boolean isGameover() {
		return isGame_over;
	}

	public boolean isClear() {
		if (opened_cell == open_cell_num) {
			return true;

		}
		return false;
	}

	/**
	 * フラッグを立てる(反転)。引数はフラッグを立てる x座標,y座標
	 */
	public void flipMark(int x, int y) {
		if (table_v[y + 1][x + 1] != OPENED) {
			// Subtracting from OPENED toggles 0 and 1: 1 - 0 = 1 sets a flag, 1 - 1 = 0 clears it.
			// Open cells cannot be flagged.
			table_m[y + 1][x + 1] = OPENED - table_m[y + 1][x + 1];
		}
	}

	/**
	 * フラッグが立っているかどうかを返す。 立っている場合にはtrue、立っていない場合にはfalseを返す。
	 * 引数はフラッグを確認する x座標,y座標
	 */
	public boolean isMark(int x, int y) {
		return (table_m[y + 1][x + 1] == OPENED);
	}
}
