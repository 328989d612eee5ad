/*
 * Static tables for the exam lists. Index i of QTitle is the display name of the paper stored
 * under resQP[i], and the chapter arrays pair the same way.
 */
package com.norrelix.nco4;

public class QPConfig {
	static public int QP_COUNT = 7;
	static public int QP_COUNT_CHAP = 6;
	static public int ALL_QUES_COUNT = 290;

	public static String[] QTitle ={ "NCO-Test1",
        "NCO-Test2",
            "NCO-Test3-Pro",
            "NCO-Test4-Pro",
            "NCO-Test5-Pro",
            "NCO-Test6-Pro",
            "NCO-Test7-Pro"};

	public static String[] resQP = {"questions1",
			"questions2",
            "questions3",
            "questions4",
            "questions5",
            "questions6",
            "questions7"};

	public static String QTitle_CHAP[] ={
			"Numbers","Decimals",
            "Factors","Fractions",
			"Measurements","Geometry",
            "Data Handling"};

	public static String resQP_CHAP[] = {
			"numbers","decimals",
            "factors","fractions",
			"measurements","geometry",
            "datahandling"};

	/**
	 * All three rows refer to the same resQP array, so every row offers the same seven paper
	 * resources.
	 */
	public static String RandPick[][] ={ resQP,resQP,resQP};
}
