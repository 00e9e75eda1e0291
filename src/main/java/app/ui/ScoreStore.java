package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore {

	private RecordStore m_rs = null;
	private String m_strName = "";

	public String[] m_arrstNames = new String[5];
	public int[] m_arrS_Scores = new int[5];
	public String[] sames = new String[5];

	public ScoreStore(String strRecordStoreName) {
		m_strName = strRecordStoreName;

		openStore();
		loadRecords();
		saveRecords();
		closeStore();
	}

	public void resetDefaults() {

		// 各个排位的玩家名字

		m_arrstNames[0] = "老大";
		m_arrstNames[1] = "老二";
		m_arrstNames[2] = "老三";
		m_arrstNames[3] = "老四";
		m_arrstNames[4] = "小五";

		// 各个排位的玩家分数
		m_arrS_Scores[0] = 100;
		m_arrS_Scores[1] = 80;
		m_arrS_Scores[2] = 60;
		m_arrS_Scores[3] = 40;
		m_arrS_Scores[4] = 20;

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
					closeStore();
					RecordStore.deleteRecordStore(m_strName);
					openStore();
				}
				for (int i = 0; i < 5; i++) {
					byte data[] = null;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);

					dos.writeInt(m_arrS_Scores[i]);
					dos.writeUTF(m_arrstNames[i]);

					data = baos.toByteArray();

					m_rs.addRecord(data, 0, baos.size());
					baos.close();
					dos.close();
				}
			} else {// 记录已经够了所以改变记录
				for (int i = 0; i < 5; i++) {
					try {
						byte data[] = null;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);

						dos.writeInt(m_arrS_Scores[i]);
						dos.writeUTF(m_arrstNames[i]);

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
				byte[] data = new byte[5];
				int bytesRead = 0;

				for (int i = 0; i < m_rs.getNumRecords(); i++) {
					if (m_rs.getRecordSize(i + 1) > data.length)
						data = new byte[m_rs.getRecordSize(i + 1)];
					bytesRead = m_rs.getRecord(i + 1, data, 0);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					// readInt（）是读取分数
					// readUTF（）是读取名字
					m_arrS_Scores[i] = dis.readInt();
					m_arrstNames[i] = dis.readUTF();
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
		while (iPos < 5 && !bFound) {
			if ((m_arrS_Scores[iPos] < iNewScore) & (iPos <= 4)) {
				for (int i = 3; i >= iPos; i--) {
					m_arrstNames[i + 1] = m_arrstNames[i];
					m_arrS_Scores[i + 1] = m_arrS_Scores[i];

				}
				m_arrS_Scores[iPos] = iNewScore;
				m_arrstNames[iPos] = strNewName;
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
			sames[i] = m_arrstNames[i] + "   " + m_arrS_Scores[i];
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
		return m_arrS_Scores[0];
	}

	public int getLowestScore() {
		openStore();
		loadRecords();
		closeStore();
		return m_arrS_Scores[4];
	}

	public String getTopName() {
		openStore();
		loadRecords();
		closeStore();
		return m_arrstNames[0];
	}

	public String getLowestName() {
		openStore();
		loadRecords();
		closeStore();
		return m_arrstNames[4];
	}

	public String getName(int iNum) {
		openStore();
		loadRecords();
		closeStore();
		return m_arrstNames[iNum];
	}

	public int getScore(int iNum) {
		openStore();
		loadRecords();
		closeStore();
		return m_arrS_Scores[iNum];
	}

}
