/*
 * Keeps a five-rank high-score table in an RMS record store. Each rank is one record holding an
 * int score followed by a UTF name, and rank i is record id i+1. Every getter opens the store,
 * reloads the arrays, closes it and then reads them. addScore loads, inserts, writes all five
 * ranks back and closes. The constructor loads and saves once, so a new store is filled with the
 * default ranks.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore {

	private RecordStore m_rs = null;
	private String m_strName = "";

	public String[] names = new String[5];
	public int[] scores = new int[5];
	public String[] labels = new String[5];

	public ScoreStore(String strRecordStoreName) {
		m_strName = strRecordStoreName;

		// open, load, save and close run in this order; an empty store makes loadRecords fill
		// defaults, which saveRecords then writes as five records.
		openStore();
		loadRecords();
		saveRecords();
		closeStore();
	}

	public void resetDefaults() {

		// 各个排位的玩家名字

		names[0] = "老大";
		names[1] = "老二";
		names[2] = "老三";
		names[3] = "老四";
		names[4] = "小五";

		// 各个排位的玩家分数
		scores[0] = 100;
		scores[1] = 80;
		scores[2] = 60;
		scores[3] = 40;
		scores[4] = 20;

	}

	public void openStore() {
		try {
			m_rs = RecordStore.openRecordStore(m_strName, true);
		} catch (Exception e) {
			System.out
					.println("Error opening" + m_strName + ":" + e.toString());
		}
	}

	public void closeStore()

	{
		try {
			m_rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Error closing" + e.toString());

		}
	}

	public void saveRecords() {// 把用户的分数写入到记录存储中
		try {
			if (m_rs.getNumRecords() != 5) {
				// 记录不全时重建记录存储，使五条记录的编号为 1 到 5
				if (m_rs.getNumRecords() > 0) {
					// The store is closed first because RMS refuses to delete a record store this
					// MIDlet still has open.
					closeStore();
					RecordStore.deleteRecordStore(m_strName);
					openStore();
				}
				for (int i = 0; i < 5; i++) {
					byte data[] = null;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);

					// Layout is score then name, the order loadRecords reads them in.
					dos.writeInt(scores[i]);
					dos.writeUTF(names[i]);

					data = baos.toByteArray();

					m_rs.addRecord(data, 0, baos.size());
					baos.close();
					dos.close();
				}
			} else {// 记录已经够了所以改变记录
				for (int i = 0; i < 5; i++) {
					// Each rank has its own try, so a failure writing one record still lets the
					// others be written.
					try {
						byte data[] = null;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);

						dos.writeInt(scores[i]);
						dos.writeUTF(names[i]);

						data = baos.toByteArray();

						m_rs.setRecord(i + 1, data, 0, data.length);
						baos.close();
						dos.close();

					} catch (Exception e) {
						System.out.println("Error adding record full" + i
								+ e.toString());

					}

				}
			}

		} catch (Exception e) {
			System.out.println("Error saving records" + e.toString());
		}
	}

	public void loadRecords() {
		try {
			if (m_rs.getNumRecords() <= 0)// 如果没有记录
			{
				resetDefaults();
				return;
			} else {
				// 缺少的名次用默认值
				resetDefaults();
				// One buffer is reused and grown to the largest record; DataInputStream reads only
				// the encoded score and name, so leftover bytes from a longer earlier record are
				// ignored.
				byte[] data = new byte[5];

				// Record ids start at 1, so array index i reads id i+1.
				for (int i = 0; i < m_rs.getNumRecords(); i++) {
					if (m_rs.getRecordSize(i + 1) > data.length)
						data = new byte[m_rs.getRecordSize(i + 1)];
					m_rs.getRecord(i + 1, data, 0);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					// readInt（）是读取分数
					// readUTF（）是读取名字
					scores[i] = dis.readInt();
					names[i] = dis.readUTF();
				}
			}
		} catch (Exception e) {
			System.out.println("Error reading record " + e.toString());
		}
	}

	public void deleteRecord(int id) {
		try {
			m_rs.deleteRecord(id);
		} catch (Exception e) {
			System.out.println("Error del record" + e.toString());
		}
	}

	public void addScore(String strNewName, int iNewScore) {
		openStore();
		loadRecords();

		int iPos = 0; // iPos用于寻找位置
		boolean bFound = false; // bFound是发现标记
		// The new entry goes before the first rank with a strictly lower score. Ranks from there
		// to index 3 shift down one and the old last rank is dropped. Scores 100,80,60,40,20 with
		// 70 become 100,80,70,60,40. A tie lands after the existing equal score, and a score not
		// above the last one is not added.
		while (iPos < 5 && !bFound) {
			if ((scores[iPos] < iNewScore) & (iPos <= 4)) {
				for (int i = 3; i >= iPos; i--) {
					names[i + 1] = names[i];
					scores[i + 1] = scores[i];

				}
				scores[iPos] = iNewScore;
				names[iPos] = strNewName;
				bFound = true;
			}
			iPos++;
		}
		saveRecords();
		closeStore();

	}

	public void buildLabels() {
		openStore();
		loadRecords();
		closeStore();
		for (int i = 0; i < 5; i++) {
			// Each label is the name, three spaces, then the score.
			labels[i] = names[i] + "   " + scores[i];
		}
	}

	public void reload() {
		openStore();
		loadRecords();
		closeStore();
	}

	public void refreshAll() {
		openStore();
		loadRecords();
		closeStore();
	}

	public int getTopScore() {
		openStore();
		loadRecords();
		closeStore();
		return scores[0];
	}

	public int getLowestScore() {
		openStore();
		loadRecords();
		closeStore();
		return scores[4];
	}

	public String getTopName() {
		openStore();
		loadRecords();
		closeStore();
		return names[0];
	}

	public String getLowestName() {
		openStore();
		loadRecords();
		closeStore();
		return names[4];
	}

	public String getName(int iNum) {
		openStore();
		loadRecords();
		closeStore();
		// iNum must be 0 to 4.
		return names[iNum];
	}

	public int getScore(int iNum) {
		openStore();
		loadRecords();
		closeStore();
		return scores[iNum];
	}

}
