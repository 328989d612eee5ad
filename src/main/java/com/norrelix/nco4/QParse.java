/*
 * Turns a plain-text question paper into numbered questions held in static parallel arrays, one
 * slot per question id starting at 1, and returns how many were accepted. parseQuestions walks the
 * text line by line. It recognises category and passage headers, Q lines, Img. lines, lettered
 * options, Exp. lines and Key./Ans. lines, and three flags remember which section later unprefixed
 * lines continue. A question is committed, and the id advanced, only when its key line finds the
 * question text, options A to D, a resolved answer and, if the first question had an E option, an
 * E option too. parserEnableLogging may be called before a parse to have image lines checked
 * against raw resources, and getMissingFilesDetails then returns the HTML report from that parse.
 */
package com.norrelix.nco4;

import android.content.Context;
import android.util.Log;

public class QParse {
    private static final String LOG_TAG = "QParse";
    // First element [0] is intentionally left blank. so that Qids MATCH to the array_index
    private static int MAX_ALLOWED_Q = 200 + 1;
    /**
     * The arrays are static, so values from earlier parses stay in any slot a later parse does not
     * write.
     */
    private static String para[] = new String[MAX_ALLOWED_Q + 1];
    private static String explanation[] = new String[MAX_ALLOWED_Q + 1];
    private static String questions[] = new String[MAX_ALLOWED_Q + 1];
    private static String category[] = new String[MAX_ALLOWED_Q + 1];
    private static String mediapath[] = new String[MAX_ALLOWED_Q + 1];
    private static String answerA[] = new String[MAX_ALLOWED_Q + 1];
    private static String answerB[] = new String[MAX_ALLOWED_Q + 1];
    private static String answerC[] = new String[MAX_ALLOWED_Q + 1];
    private static String answerD[] = new String[MAX_ALLOWED_Q + 1];
    private static String answerE[] = new String[MAX_ALLOWED_Q + 1];
    private static String answer_actual[] = new String[MAX_ALLOWED_Q + 1];
    /**
     * Set when the first question carries an E option; each parse starts with it cleared.
     */
    private static boolean foundOptionE = false;
    /**
     * HTML lines naming images not found among raw resources; parseQuestions clears it at the
     * start of each parse.
     */
    private static String textImgMissing = "";
    private static Context thisContext = null;
    private static String thisFilename = null;
    /**
     * When true, Img. lines are checked against raw resources through thisContext and
     * thisFilename.
     */
    private static boolean ENABLE_LOGGING = false;


    /**
     * Must be called with a non-null context before parseQuestions, because the image check reads
     * resources through it; it also clears the previous missing-file report.
     */
    public static void parserEnableLogging (Context context, String filename) {
        thisContext = context;
        thisFilename = filename;
        textImgMissing = "";
        ENABLE_LOGGING = true;
    }

    /**
     * Returns the report from the most recent parse, which is empty when nothing was missing or
     * logging was off.
     */
    public static String getMissingFilesDetails () {
        return textImgMissing;
    }


    /**
     * Returns the count of accepted questions, or 0 for null text or text with fewer than three
     * lines. Each line is tested against the prefixes in order and the first match wins, so a line
     * starting "A." is read as an option even when it falls inside a question's text.
     */
    public static int parseQuestions (String runtext1) {
        if (runtext1 == null)  {
            Log.w (LOG_TAG, "parseQuestions: Empty runtext1 passed");
            return 0;
        }

        String eachLine[] = runtext1.split("\n");
        if (eachLine.length < 3)  {
            Log.w (LOG_TAG, "parseQuestions: Empty runtext1 passed");
            return 0;
        }

        // Passage and category carry over: every accepted question is stamped with the latest
        // values until another ** PARA= or ** CAT= line replaces them.
        String para_cached = "";
        String img_temp = "";
        textImgMissing = "";
        foundOptionE = false;

        String category_cached = "";
        int qid   = 1;
        // At most one of these three flags is set at a time, and it decides where an unprefixed
        // line is appended.
        boolean conditionQuestions = false;  // Applicable when must read all lines following a Q1. line
        boolean conditionPara = false;
        boolean conditionExplanation = false;

        for (int ii=0; ii < eachLine.length; ii++) {
            char lineChars[] = eachLine[ii].toCharArray();
            // Lines of 0 to 2 characters, blank ones included, cannot carry a prefix, so they only
            // continue the open section. Unlike the fallback at the end of the loop, a short line
            // here is added to a passage too.
            if (lineChars.length < 3) {
                if (conditionQuestions == true) {   // Short lines are appended too, more question data could follow
                    questions[qid] += "<br>";
                    questions[qid] += eachLine[ii];
                }
                else  if (conditionPara == true) {
                    para_cached += "<br>";
                    para_cached +=  eachLine[ii];
                }
                else  if (conditionExplanation == true) {
                    // Explanations belong to qid-1, the question most recently accepted, so
                    // nothing is appended before the first acceptance.
                    if (qid > 1) {
                        explanation[qid-1] += "<br>";
                        explanation[qid-1] +=  eachLine[ii];
                    }
                } 
                continue;
            }

            if (eachLine [ii].regionMatches(0, "** CAT=", 0, 7)) {
                category_cached = eachLine[ii].substring(7).trim();
                continue;
            }

            if (eachLine [ii].regionMatches(0, "** PARA=", 0, 8)) {
                conditionPara = true;
                conditionQuestions = false;
                conditionExplanation = false;
                // Opening a passage closes any question or explanation that is still collecting
                // lines.
                para_cached = eachLine[ii].substring(8).trim();
                continue;
            }

            // A Q line needs more than 5 characters, so indexes 2 to 4 read below always exist.
            // For example, "Q12: Which" has a digit at index 2 and ':' at index 3, so toSubstract
            // is 4 and the stored text is " Which", untrimmed.
            if ( (eachLine[ii].length() > 5) && (lineChars[0] == 'Q') &&
                    (lineChars[1] > '/') && (lineChars[1] < ':')   )   // check if second char is Digit 0 to 9
            {
                int toSubstract = 0;
                if (lineChars[2] == '.' || lineChars[2] == ':')
                    toSubstract = 3;  // similar to Q1.  Q1:
                else if ( (lineChars[2] > '/') && (lineChars[2] < ':') &&
                        (lineChars[3] == '.' || lineChars[3] == ':') )
                    toSubstract = 4;  // similar to  Q10. Q10:
                else if ( (lineChars[2] > '/') && (lineChars[2] < ':') && (lineChars[3] > '/') && (lineChars[3] < ':') &&
                        (lineChars[4] == '.' || lineChars[4] == ':') )
                    toSubstract = 5;  // similar to Q100. Q100:
                else
                    toSubstract = 3;  // Q1,  Q10
                // The current slot is written whatever it held, so a question that never reached
                // an accepted key is replaced by the next Q line.
                questions[qid] = eachLine[ii].substring(toSubstract).toString();
                conditionQuestions = true;
                conditionPara = false;  // As the Questions have started, Paras won't be read now
                conditionExplanation = false;
                continue;
            } else if ( eachLine[ii].regionMatches(0, "Img.", 0, 4) ) {

                // For example, "Img. map_3.png" keeps "map_3.png" (9 characters) and drops the
                // last four to "map_3", which is then looked up as a raw resource name. Paths of 5
                // characters or fewer are stored unchanged.
                mediapath[qid] = eachLine[ii].substring(4).trim().toString();
                int img_len = mediapath[qid].length();
                if (img_len > 5) {
                    // strip the 4 character file extension
                    img_len -= 4;
                    img_temp = mediapath[qid].substring(0, img_len).toString();
                    mediapath[qid] = img_temp;

                    // check if it exists in res
                    if (ENABLE_LOGGING == true) {
                        int resId = thisContext.getResources().getIdentifier(img_temp, "raw", thisContext.getPackageName());
                        if (resId == 0) {
                            // The reported position is ii, the zero-based index into the split
                            // text.
                            textImgMissing += "<br><font color=\"gray\">" + "File: " + thisFilename + " Line " + ii + " </font><br>";
                            textImgMissing += "<font color=\"red\">" + "Img. " + img_temp + "</font><br>";
                        }
                    }


                }
                // An image line closes every section, so the text after it is appended nowhere
                // until a new section starts.
                conditionQuestions = false;
                conditionPara = false;
                conditionExplanation = false;
                continue;
            } else if ( ((lineChars[0] == 'A') || (lineChars[0] == 'a')) && ((lineChars[1] == '.') || (lineChars[1] == ':')) ) {
                // substring(2) drops the letter and its separator. Only option A closes the
                // question and explanation; options B to E leave the flags as they are.
                answerA[qid] = eachLine[ii].substring(2).trim().toString();
                conditionQuestions = false;
                conditionExplanation = false;
                continue;
            } else if ( ((lineChars[0] == 'B') || (lineChars[0] == 'b')) && ((lineChars[1] == '.') || (lineChars[1] == ':')) ) {
                answerB[qid] = eachLine[ii].substring(2).trim().toString();
                continue;
            } else if ( ((lineChars[0] == 'C') || (lineChars[0] == 'c')) && ((lineChars[1] == '.') || (lineChars[1] == ':')) ) {
                answerC[qid] = eachLine[ii].substring(2).trim().toString();
                continue;
            } else if ( ((lineChars[0] == 'D') || (lineChars[0] == 'd')) && ((lineChars[1] == '.') || (lineChars[1] == ':')) ) {
                answerD[qid] = eachLine[ii].substring(2).trim().toString();
                continue;
            }else if ( ((lineChars[0] == 'E') || (lineChars[0] == 'e')) && ((lineChars[1] == '.') || (lineChars[1] == ':')) ) {
                if (qid == 1) {   // Only in the first question that we will try to identify the no of options given
                    foundOptionE = true;
                }
                // Once foundOptionE is set, every later question in this parse must also supply E
                // before its key is accepted.
                answerE[qid] = eachLine[ii].substring(2).trim().toString();
                continue;
            }  else if (eachLine[ii].trim().startsWith("Exp.") && qid > 1) {
                // The explanation belongs to the previous, already completed question
                explanation[qid-1] = eachLine[ii].substring(4).trim().toString();
                conditionQuestions = false;
                conditionPara = false;
                conditionExplanation = true;
                continue;
            } else if ( eachLine[ii].regionMatches(0, "Key.", 0, 4) ||
                    eachLine[ii].regionMatches(0, "Ans.", 0, 4) ) {

                // Without all four options the key line is dropped and the question stays open at
                // the same qid, so a later key line can still complete it.
                if ( (answerA[qid] == null) ||  (answerB[qid] == null) || (answerC[qid] == null) || (answerD[qid] == null) )  {
                    continue;
                }

                // The first option letter standing alone after the prefix wins, so "Ans. (b)" picks
                // B and "Ans. (c) area" picks C; a key with no such letter keeps its whole text, which
                // is searched for a, b, c, d, then e.
                String ansV = eachLine[ii].substring(4).replaceFirst(".*?\\b([A-Ea-e])\\b.*", "$1");
                // When the regex finds no lone letter, ansV is the rest of the line. For example,
                // "Ans. see above" contains 'a' and so picks A.
                if (ansV.contains("a") || ansV.contains("A"))
                    answer_actual[qid] = answerA[qid].toString();
                else if (ansV.contains("b") || ansV.contains("B"))
                    answer_actual[qid] = answerB[qid].toString();
                else if (ansV.contains("c") || ansV.contains("C"))
                    answer_actual[qid] = answerC[qid].toString();
                else if (ansV.contains("d") || ansV.contains("D"))
                    answer_actual[qid] = answerD[qid].toString();
                else if (ansV.contains("e") || ansV.contains("E"))
                    answer_actual[qid] = answerE[qid];

                // Only a Q that has all the sections is accepted
                if ( (questions[qid] == null) || (answerA[qid] == null) ||  (answerB[qid] == null) ||
                        (answerC[qid] == null) ||  (answerD[qid] == null) ||  (answer_actual[qid] == null) ) {
                    continue;
                }
                if (foundOptionE == true) { // Check if we found the E option ? Most likely not !
                    if (answerE[qid] == null) {
                        continue;  // Q not ready to be saved, so like other conditions, this Q Parsing will continue
                    }
                }

                // Category and passage are copied only at acceptance, so a ** CAT= line that
                // appears between a Q line and its key still applies to that question.
                category [qid] = category_cached.toString();
                para [qid] = para_cached.toString();

                // Advancing qid commits the question, and Exp. lines that follow reach it through
                // qid-1.
                qid++;
                continue;
            } else  {
                if (conditionQuestions == true) {
                    questions[qid] += "<br>";
                    questions[qid] += eachLine[ii];
                }
                else if (conditionPara == true) {
                    // In this fallback, passage lines of 3 characters or fewer are dropped, while
                    // question and explanation lines of any length are kept.
                    if (eachLine[ii].length() > 3) {
                        para_cached += "<br>";
                        para_cached +=  eachLine[ii];
                    }
                }
                else if (conditionExplanation == true) {
                    if (qid > 1) {
                        explanation[qid-1] += "<bR>";
                        explanation[qid-1] +=  eachLine[ii];
                    }
                }
            }
        }
        // Logging covers one parse only; a later parse needs parserEnableLogging again.
        ENABLE_LOGGING = false;

        // qid points at the next empty slot, so the count is one less; for example, after three
        // accepted keys qid is 4 and 3 is returned.
        int total_q = qid - 1;
        return total_q;

    }

}
