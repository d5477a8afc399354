/*
 * Supplies the game's fixed Chinese text: random ambient lines, scripted conversation lines picked
 * by a type and sequence number, task rewards and hints, story pages, speaker labels and chapter
 * synopses. The class has no fields, so each method works alone and callers may use them in any
 * order. Each method starts from empty-string defaults, fills them from a switch or an if-chain on
 * its int arguments, and returns the result. Four methods draw at random in some or all paths:
 * getDialogue for type 0, getRandomQuote, getRandomSaying and getSpeakerLabel for id 0. Each draw
 * takes a new Random's nextInt, makes it non-negative and reduces it modulo the number of cases.
 * Unmatched arguments give an empty string or an array of empty strings, never null or an
 * exception.
 */
import java.util.Random;

/**
 * GameQuoteText - 游戏语录和台词数据
 */
public final class GameQuoteText {

    /**
     * Returns one dialogue line. Type 0 picks one of twenty lines at random. Types 1 to 4 each
     * hold a seven-line conversation that sequenceIndex looks up by its number, 1 to 7. Any other
     * type, or a sequenceIndex outside 1 to 7 for types 1 to 4, returns the empty default. For
     * example, getDialogue(2, 3) returns case 3 of the type 2 switch, while getDialogue(2, 0) and
     * getDialogue(5, 1) both return an empty string.
     */
    public final String getDialogue(int dialogueType, int sequenceIndex) {
        // This default is returned unchanged when no branch or case below matches, so callers get
        // an empty string rather than null.
        String quoteText = "";
        // Type 0 is the only branch that ignores sequenceIndex; its result depends only on the
        // random draw.
        if (dialogueType == 0) {
            // A new Random is built on every call with a seed from its no-argument constructor, so
            // no generator state carries over between calls and two calls may return the same
            // line.
            Random gen = new Random();
            int num = gen.nextInt();
            // The sign flip matters because Java's % keeps the sign of the dividend: -27 % 20 is
            // -7, which matches no case, while 27 % 20 is 7.
            if (num < 0) {
                num = -num;
            }
            // The remainder is 0 to 19 for a non-negative num. For example, 7 % 20 = 7 selects
            // case 7, and 47 % 20 = 7 does too.
            int index = num % 20;
            switch (index) {
                case 0:
                    // Wrapping the concatenation in new String yields a distinct object on each
                    // call, so callers comparing results must use equals, not ==.
                    quoteText = new String("顺我者生" + "," + "逆我者亡" + "!");
                    break;
                case 1:
                    quoteText = new String("原来" + "我" + "的" + "守护" + "神是" + "妖");
                    // The exclamation mark is appended in a second statement; the result is the
                    // same text as one longer concatenation.
                    quoteText = quoteText + "!";
                    break;
                case 2:
                    quoteText = new String("死神" + "请" + "赐" + "给" + "我" + "力量!" + "呼~~");
                    break;
                case 3:
                    quoteText = new String("今天" + "碰" + "上" + "我" + "," + "算" + "你" + "倒" + "霉!");
                    break;
                case 4:
                    quoteText = new String("你" + "有" + "什" + "么" + "要" + "交" + "代" + "的" + "吗?");
                    break;
                case 5:
                    quoteText = new String("我" + "拥" + "有" + "最" + "强" + "大" + "的" + "持" + "有" + "魂!");
                    break;
                case 6:
                    quoteText = new String("你" + "想" + "挑" + "战" + "我" + "吗?" + "怒~~~");
                    break;
                case 7:
                    quoteText = new String("GameZero" + "拥" + "有" + "死" + "神" + "之" + "魂!");
                    break;
                case 8:
                    quoteText = new String("自" + "身" + "上" + "升" + "," + "灵" + "魂" + "体" + "会" + "更" + "强" + "大");
                    break;
                case 9:
                    quoteText = new String("听" + "说" + "GZ" + "找" + "到" + "了" + "死" + "神" + "判" + "笔!");
                    break;
                case 10:
                    quoteText = new String("级" + "别" + "高" + "才" + "能" + "进" + "去" + "高" + "级" + "区" + "域!");
                    break;
                case 11:
                    quoteText = new String("持" + "有" + "魂" + "死" + "了" + "," + "人" + "也" + "会" + "消" + "失!");
                    break;
                case 12:
                    quoteText = new String("伙" + "伴" + "-" + "鼓" + "起" + "你" + "最" + "强" + "大" + "力" + "量!");
                    break;
                case 13:
                    quoteText = new String("自" + "今" + "思" + "项" + "羽" + "," + "不" + "肯" + "过" + "江" + "东!");
                    break;
                case 14:
                    quoteText = new String("控" + "魂" + "大" + "师" + "资" + "格" + "挑" + "战" + "战" + "魂" + "王");
                    break;
                case 15:
                    quoteText = new String("传" + "说" + "中" + "火" + "麒" + "麟" + "好" + "象" + "在" + "附" + "近!");
                    break;
                case 16:
                    quoteText = new String("神" + "兵" + "据" + "说" + "在" + "火" + "焰" + "熔" + "窟" + "里!");
                    break;
                case 17:
                    quoteText = new String("商" + "店" + "里" + "只" + "能" + "买" + "到" + "6" + "个" + "种" + "类!");
                    break;
                case 18:
                    quoteText = new String("俺" + "最" + "怕" + "远" + "程" + "攻" + "击" + "技" + "能!");
                    break;
                case 19:
                    quoteText = new String("战" + "出" + "自" + "己" + "灵" + "魂" + "," + "永" + "不" + "后" + "悔!");
                    break;
            }
        } else if (dialogueType == 1) {
            // Types 1 to 4 share one shape: sequenceIndex is copied into choice and matched
            // against 1 to 7. A caller stepping through a conversation therefore counts from 1,
            // and values such as 0 or 8 return an empty string.
            int choice = sequenceIndex;
            switch (choice) {
                case 1:
                    quoteText = new String("你" + "也" + "是" + "去" + "找" + "战" + "魂" + "王" + "的" + "吗?");
                    break;
                case 2:
                    quoteText = new String("名" + "字" + "和" + "你" + "老" + "爸" + "的" + "一" + "样" + "怪!");
                    break;
                case 3:
                    quoteText = new String("靠!" + "那" + "个" + "老" + "头" + "什" + "么" + "都" + "不" + "懂!");
                    break;
                case 4:
                    quoteText = new String("你" + "老" + "爸" + "不" + "让" + "去" + "是" + "有" + "原" + "因!");
                    break;
                case 5:
                    quoteText = new String("有" + "什" + "么" + "理" + "由" + "能" + "让" + "我" + "不" + "去!");
                    break;
                case 6:
                    quoteText = new String("路" + "上" + "的" + "家" + "伙" + "比" + "你" + "强" + "多" + "了!");
                    break;
                case 7:
                    quoteText = new String("那" + "就" + "让" + "你" + "见" + "识" + "下" + "我" + "力" + "量!");
                    break;
            }
        } else if (dialogueType == 2) {
            // Same lookup as type 1: only choice values 1 to 7 produce text.
            int choice = sequenceIndex;
            switch (choice) {
                case 1:
                    quoteText = new String("你" + "是" + "帮" + "我" + "杀" + "火" + "麒" + "麟" + "的" + "吗?");
                    break;
                case 2:
                    quoteText = new String("火" + "麒" + "麟" + "掌" + "管" + "着" + "灵" + "魂" + "体!");
                    break;
                case 3:
                    quoteText = new String("没" + "有" + "麒" + "麟" + "血" + "造" + "不" + "出" + "神" + "器!");
                    break;
                case 4:
                    quoteText = new String("为" + "了" + "神" + "器" + "牺" + "牲" + "天" + "下" + "苍" + "生" + "?");
                    break;
                case 5:
                    quoteText = new String("少" + "跟" + "我" + "费" + "话" + "," + "帮" + "还" + "是" + "不" + "帮" + "?");
                    break;
                case 6:
                    quoteText = new String("不" + "道" + "德" + "不" + "做" + "," + "施" + "主" + "回" + "头" + "是" + "岸" + "!");
                    break;
                case 7:
                    quoteText = new String("哈" + "!" + "顺" + "我" + "者" + "生" + "，" + "逆" + "我" + "者" + "亡" + "!");
                    break;
            }
        } else if (dialogueType == 3) {
            // Same lookup as types 1 and 2, with seven lines numbered from 1.
            int choice = sequenceIndex;
            switch (choice) {
                case 1:
                    quoteText = new String("你" + "也" + "在" + "找" + "爱" + "情" + "不" + "老" + "药" + "吗?");
                    break;
                case 2:
                    quoteText = new String("汗" + "," + "世" + "界" + "上" + "哪" + "有" + "这" + "种" + "药!");
                    break;
                case 3:
                    quoteText = new String("无" + "知" + "!" + "那" + "是" + "有" + "高" + "人" + "告" + "诉" + "我");
                    break;
                case 4:
                    quoteText = new String("其" + "实" + "爱" + "情" + "是" + "不" + "需" + "要" + "那" + "的" + "!");
                    break;
                case 5:
                    quoteText = new String("我" + "需" + "要" + "长" + "久" + "不" + "死" + "的" + "爱" + "情" + "!");
                    break;
                case 6:
                    quoteText = new String("你" + "伤" + "害" + "到" + "一" + "个" + "女" + "孩" + "的" + "心" + "!");
                    break;
                case 7:
                    quoteText = new String("怒" + "~" + "老" + "子" + "还" + "不" + "轮" + "到" + "你" + "教" + "训" + "! ");
                    break;
            }
        } else if (dialogueType == 4) {
            // Last numbered conversation; a dialogueType above 4 matches no branch and returns the
            // empty default.
            int choice = sequenceIndex;
            switch (choice) {
                case 1:
                    quoteText = new String("小" + "子" + "," + "你" + "要" + "和" + "我" + "较" + "量" + "下" + "吗?");
                    break;
                case 2:
                    quoteText = new String("人" + "最" + "大" + "的" + "敌" + "人" + "就" + "是" + "自" + "己" + "!");
                    break;
                case 3:
                    quoteText = new String("拥" + "有" + "死" + "神" + "之" + "眼" + "的" + "我" + "," + "无" + "敌" + "!");
                    break;
                case 4:
                    quoteText = new String("原" + "来" + "是" + "你" + "搞" + "得" + "天" + "下" + "大" + "乱" + "!");
                    break;
                case 5:
                    quoteText = new String("为" + "了" + "野" + "心" + "必" + "定" + "要" + "牺" + "牲" + "下" + "!");
                    break;
                case 6:
                    quoteText = new String("你" + "不" + "配" + "有" + "G" + "Z" + "战" + "魂" + "王" + "称" + "号" + "!");
                    break;
                case 7:
                    quoteText = new String("天" + "下" + "至" + "尊" + "," + "舍" + "我" + "其" + "谁" + "!");
                    break;
            }
        }
        // Every branch ends here, so the method has a single exit; quoteText still holds the empty
        // default if nothing was assigned.
        return quoteText;
    }

    /**
     * Takes no input and returns one of five fixed lines from a fresh random draw. Draws are
     * independent, so the same line can come back on consecutive calls.
     */
    public final String getRandomQuote() {
        String quoteResult = "";
        Random gen = new Random();
        int num = gen.nextInt();
        // Same sign flip as in getDialogue; without it a negative num would give a remainder of -4
        // to -1 and match no case.
        if (num < 0) {
            num = -num;
        }
        // For a non-negative num, num % 5 is 0 to 4. For example, 12 % 5 = 2 selects case 2.
        int key = num % 5;
        switch (key) {
            case 0:
                quoteResult = new String("想" + "学" + "我" + "的" + "能" + "力" + "?" + "下" + "辈" + "子" + "吧" + "!");
                break;
            case 1:
                quoteResult = new String("为" + "人" + "民" + "服" + "务" + "是" + "我" + "最" + "高" + "准" + "则" + "!");
                break;
            case 2:
                quoteResult = new String("恢" + "复" + "期" + "间" + "," + "不" + "要" + "随" + "意" + "乱" + "动" + "!");
                break;
            case 3:
                quoteResult = new String("你" + "来" + "的" + "也" + "太" + "繁" + "了" + "!" + "下" + "次" + "收" + "费" + "!");
                break;
            case 4:
                quoteResult = new String("大" + "哥" + "," + "你" + "让" + "我" + "休" + "息" + "几" + "天" + "也" + "好" + "!");
                break;
        }
        return quoteResult;
    }

    /**
     * Works like getRandomQuote but chooses among ten lines. Each call makes its own Random, so
     * results are not tied to earlier calls of this or any other method.
     */
    public final String getRandomSaying() {
        String sayingText = "";
        Random gen = new Random();
        int num = gen.nextInt();
        if (num < 0) {
            num = -num;
        }
        // For a non-negative num the remainder is 0 to 9, one per case. For example, 1234 % 10 = 4
        // selects case 4.
        int index = num % 10;
        switch (index) {
            case 0:
                sayingText = new String("别" + "来" + "烦" + "我" + "," + "去" + "干" + "自" + "己" + "的" + "事!");
                break;
            case 1:
                sayingText = new String("等" + "级" + "20" + "才" + "能" + "进" + "去" + "枫" + "幻" + "原");
                break;
            case 2:
                sayingText = new String("好" + "想" + "见" + "GZ" + "战" + "魂" + "王?" + "你" + "是?");
                break;
            case 3:
                sayingText = new String("目" + "前" + "没" + "什" + "么" + "烦" + "人" + "的" + "事" + "情!");
                break;
            case 4:
                sayingText = new String("传" + "言" + "战" + "魂" + "王" + "被" + "鬼" + "王" + "控" + "制!");
                break;
            case 5:
                sayingText = new String("火" + "麒" + "麟" + "掌" + "管" + "众" + "世" + "间" + "灵" + "魂!");
                break;
            case 6:
                sayingText = new String("神" + "兵" + "要" + "麒" + "麟" + "血" + "才" + "能" + "开" + "封!");
                break;
            case 7:
                sayingText = new String("世" + "上" + "有" + "比" + "战" + "魂" + "王" + "强" + "的" + "人?");
                break;
            case 8:
                sayingText = new String("其" + "实" + "爱" + "才" + "是" + "最" + "强" + "的" + "力" + "量!");
                break;
            case 9:
                sayingText = new String("本" + "游" + "戏" + "创" + "做" + "作" + "者" + "[" + "张" + "三" + "]");
                break;
        }
        return sayingText;
    }

    /**
     * Always returns a new three-element array whose entries are never null. Index 0 is the task's
     * reward item, and indexes 1 and 2 are the two hint lines.
     */
    public final String[] getTaskInfo(int task, int stage) {
        // Pre-filling matters for stage 1, which writes only slots 1 and 2 and leaves slot 0, the
        // reward item, empty.
        String[] textLines = new String[]{"", "", ""};
        // Stage 1 groups tasks into bands by upper bound rather than exact value: below 3, 3 to 5,
        // 6 to 8, 9 to 11, and 12 or more. For example, task 7 fails task < 3 and task < 6, then
        // passes task < 9 and gets the third pair of hint lines. Zero and negative tasks fall into
        // the first band.
        if (stage == 1) {
            if (task < 3) {
                textLines[1] = new String("听" + "说" + "渔" + "人" + "-" + "村" + "头");
                textLines[2] = new String("忙" + "着" + "四" + "处" + "找" + "你!");
            } else if (task < 6) {
                textLines[1] = new String("前" + "往" + "右" + "上" + "海" + "滩" + ",");
                textLines[2] = new String("好" + "象" + "有" + "急" + "事" + "情!");
            } else if (task < 9) {
                textLines[1] = new String("爱" + "情" + "疯" + "狂" + "跳" + "舞" + ",");
                textLines[2] = new String("拯" + "救" + "小" + "征" + "内" + "心!");
            } else if (task < 12) {
                textLines[1] = new String("达" + "控" + "魂" + "大" + "师" + "级" + ",");
                textLines[2] = new String("会" + "长" + "荣" + "誉" + "任" + "务!");
            } else {
                textLines[1] = new String("最" + "后" + "的" + "冲" + "击" + ",");
                textLines[2] = new String("新" + "的" + "战" + "魂" + "王" + "!");
            }
        } else {
            // Any other stage uses exact matching on task from 1 to 12, which fills all
            // three lines. Values outside 1 to 12, including 0, leave all three lines empty.
            switch (task) {
                case 1:
                    // Each case sets the reward name in slot 0, then the two hint lines. The
                    // trailing + "" adds no characters.
                    textLines[0] = new String("寸" + "沿" + "枪" + "");
                    textLines[1] = new String("探" + "研" + "草" + "原" + "二" + "层" + ",");
                    textLines[2] = new String("夺" + "回" + "特" + "殊" + "渔" + "饵" + "!");
                    break;
                case 2:
                    textLines[0] = new String("精" + "铁" + "鞋" + "");
                    textLines[1] = new String("深" + "入" + "草" + "原" + "四" + "层" + ",");
                    textLines[2] = new String("寻" + "找" + "遗" + "失" + "水" + "箱" + "!");
                    break;
                case 3:
                    textLines[0] = new String("精" + "铁" + "铠" + "");
                    textLines[1] = new String("找" + "到" + "渔" + "人" + "儿" + "子" + ",");
                    textLines[2] = new String("阻" + "止" + "参" + "加" + "比" + "赛" + "!");
                    break;
                case 4:
                    textLines[0] = new String("烈" + "焰" + "枪" + "");
                    textLines[1] = new String("探" + "研" + "高" + "原" + "气" + "候" + ",");
                    textLines[2] = new String("二" + "层" + "夺" + "天" + "侯" + "棒" + "!");
                    break;
                case 5:
                    textLines[0] = new String("雪" + "鼠" + "冠" + "");
                    textLines[1] = new String("深" + "入" + "四" + "层" + "探" + "险" + ",");
                    textLines[2] = new String("寻" + "找" + "神" + "奇" + "暖" + "石" + "!");
                    break;
                case 6:
                    textLines[0] = new String("地" + "葬" + "靴" + "");
                    textLines[1] = new String("阻" + "止" + "无" + "心" + "铸" + "剑" + ",");
                    textLines[2] = new String("致" + "死" + "守" + "护" + "麒" + "麟" + "!");
                    break;
                case 7:
                    textLines[0] = new String("星" + "织" + "铠" + "");
                    textLines[1] = new String("枫" + "幻" + "秋" + "原" + "二" + "层" + ",");
                    textLines[2] = new String("寻" + "找" + "O" + "N" + "C" + "E" + "鲜" + "花" + "!");
                    break;
                case 8:
                    textLines[0] = new String("龙" + "涎" + "枪" + "");
                    textLines[1] = new String("找" + "回" + "珍" + "贵" + "礼" + "物" + ",");
                    textLines[2] = new String("传" + "言" + "在" + "第" + "三" + "层" + "!");
                    break;
                case 9:
                    textLines[0] = new String("破" + "神" + "盔" + "");
                    textLines[1] = new String("劝" + "说" + "小" + "征" + "男" + "友" + ",");
                    textLines[2] = new String("爱" + "不" + "需" + "要" + "理" + "由" + "!");
                    break;
                case 10:
                    textLines[0] = new String("麒" + "麟" + "角" + "");
                    textLines[1] = new String("家" + "族" + "宝" + "藏" + "侵" + "袭" + ",");
                    textLines[2] = new String("寻" + "找" + "遗" + "失" + "宝" + "物" + "!");
                    break;
                case 11:
                    textLines[0] = new String("麒" + "麟" + "鞋" + "");
                    textLines[1] = new String("[" + "荣" + "誉" + "之" + "战" + "]");
                    textLines[2] = new String("维" + "护" + "家" + "族" + "尊" + "严" + "!");
                    break;
                case 12:
                    textLines[0] = new String("麒" + "麟" + "甲" + "");
                    textLines[1] = new String("踏" + "进" + "最" + "后" + "征" + "程" + ",");
                    textLines[2] = new String("誓" + "杀" + "三" + "层" + "鬼" + "王" + "!");
                    break;
            }
        }
        // The array is newly allocated on each call, so a caller may change its entries without
        // affecting later results.
        return textLines;
    }

    /**
     * Returns a nine-line story page for storyId 0, 3, 6 or 9. Any other id, including values
     * between these, returns nine empty strings. In each filled page, indexes 0 to 7 are text
     * lines and index 8 is a short label ending in a colon. The four ids are the multiples of
     * three at which the stage 1 bands of getTaskInfo begin.
     */
    public final String[] getStoryLines(int storyId) {
        // All nine slots start empty, so the array is full length and null-free even when storyId
        // matches no case.
        String[] storyLinesArray = new String[]{"", "", "", "", "", "", "", "", ""};
        switch (storyId) {
            case 0:
                // Every filled page writes all nine indexes from 0 to 8, so no slot keeps its
                // empty default for a matched id.
                storyLinesArray[0] = new String("自" + "从" + "有" + "了" + "灵" + "魂" + "战" + "争" + "结" + "界" + ",");
                storyLinesArray[1] = new String("MySun" + "听" + "人" + "误" + "导" + "入" + "魔" + "道" + ",");
                storyLinesArray[2] = new String("明" + "白" + "人" + "都" + "知" + "道" + "不" + "跟" + "主" + "角" + ",");
                storyLinesArray[3] = new String("最" + "后" + "一" + "定" + "惨" + "死" + "!" + "剧" + "情" + "啊~");
                storyLinesArray[4] = new String("请" + "你" + "务" + "必" + "要" + "找" + "他" + "回" + "来" + "!");
                storyLinesArray[5] = new String("在" + "这" + "之" + "前" + "帮" + "我" + "几" + "个" + "小" + "忙" + ",");
                storyLinesArray[6] = new String("我" + "相" + "应" + "给" + "你" + "丰" + "富" + "的" + "物" + "品" + "!");
                storyLinesArray[7] = new String("草" + "原" + "位" + "于" + "我" + "的" + "正" + "下" + "方" + "!");
                storyLinesArray[8] = new String("村" + "头" + ":");
                break;
            case 3:
                storyLinesArray[0] = new String("自" + "古" + "以" + "来" + "有" + "得" + "就" + "有" + "失" + "！");
                storyLinesArray[1] = new String("神" + "兵" + "的" + "开" + "封" + "必" + "须" + "漓" + "血!");
                storyLinesArray[2] = new String("传" + "言" + "火" + "麒" + "麟" + "降" + "临" + "此" + "地,");
                storyLinesArray[3] = new String("我" + "兄" + "弟" + "无" + "心" + "鬼" + "迷" + "心" + "窍" + ",");
                storyLinesArray[4] = new String("追" + "求" + "神" + "兵" + "而" + "迫" + "害" + "苍" + "生" + ",");
                storyLinesArray[5] = new String("请" + "你" + "一" + "定" + "要" + "组" + "织" + "他" + "," + "拜" + "托" + "!");
                storyLinesArray[6] = new String("小" + "任" + "务" + "+" + "小" + "奖" + "品" + "=" + "剧" + "情");
                storyLinesArray[7] = new String("迷" + "幻" + "高" + "原" + "位" + "于" + "我" + "的" + "正" + "右" + "方" + "!");
                storyLinesArray[8] = new String("刃" + "心" + ":");
                break;
            case 6:
                storyLinesArray[0] = new String("你" + "碰" + "见" + "过" + "LeeMeng" + "吗?");
                storyLinesArray[1] = new String("那" + "个" + "傻" + "小" + "子" + "为" + "了" + "爱" + "情" + ",");
                storyLinesArray[2] = new String("都" + "不" + "知" + "道" + "他" + "在" + "干" + "什" + "么" + "了!");
                storyLinesArray[3] = new String("其" + "实" + "爱" + "是" + "不" + "需" + "要" + "什" + "么" + "东" + "西" + "的" + ",");
                storyLinesArray[4] = new String("麻" + "烦" + "你" + "一" + "定" + "要" + "帮" + "丫" + "头" + "这" + "忙" + "!");
                storyLinesArray[5] = new String("哎" + "!" + "两" + "情" + "若" + "是" + "长" + "久" + "时" + ",");
                storyLinesArray[6] = new String("又" + "岂" + "在" + "朝" + "朝" + "暮" + "暮" + "!");
                storyLinesArray[7] = new String("枫" + "幻" + "秋" + "原" + "位" + "于" + "正" + "上" + "方" + "!");
                storyLinesArray[8] = new String("小" + "凐" + ":");
                break;
            case 9:
                storyLinesArray[0] = new String("勇" + "者" + "出" + "于" + "乱" + "世" + "战" + "乱" + ",");
                storyLinesArray[1] = new String("G" + "Z" + "当" + "年" + "便" + "是" + "那" + "样" + "!");
                storyLinesArray[2] = new String("可" + "惜" + "自" + "己" + "战" + "胜" + "不" + "过" + "内" + "心" + ",");
                storyLinesArray[3] = new String("才" + "会" + "被" + "魔" + "王" + "给" + "控" + "制" + "住" + "!");
                storyLinesArray[4] = new String("你" + "有" + "一" + "颗" + "纯" + "正" + "的" + "心" + "灵" + ",");
                storyLinesArray[5] = new String("新" + "的" + "战" + "魂" + "王" + "就" + "要" + "诞" + "生" + "!");
                storyLinesArray[6] = new String("工" + "会" + "任" + "务" + "+" + "使" + "命" + "=" + "荣" + "誉");
                storyLinesArray[7] = new String("试" + "炼" + "熔" + "岩" + "位" + "于" + "正" + "右" + "方" + "!");
                storyLinesArray[8] = new String("龙" + "安" + "安" + ":");
                break;
        }
        // A new array is built per call, so callers can keep or edit it without affecting later
        // calls.
        return storyLinesArray;
    }

    /**
     * 获取说话者标签
     */
    public final String getSpeakerLabel(int labelId) {
        // labelId 0 draws one of fifteen labels at random. Ids 1 to 4 return fixed labels. Any
        // other id returns an empty string. Each non-empty label ends with a colon, the same form
        // as index 8 of a getStoryLines page.
        String labelResult = "";
        if (labelId == 0) {
            Random gen = new Random();
            int num = gen.nextInt();
            // Negation keeps the remainder below non-negative, as in the other random methods.
            if (num < 0) {
                num = -num;
            }
            // For a non-negative num, num % 15 is 0 to 14, one per case. For example, 100 % 15 =
            // 10 selects case 10.
            int sel = num % 15;
            switch (sel) {
                case 0:
                    // These labels join two literals without new String, so the expression is a
                    // compile-time constant under Java's rules and is interned; repeated calls
                    // return the same String instance, unlike the new String results in the other
                    // branches.
                    labelResult = "驱魔灵者" + ":";
                    break;
                case 1:
                    labelResult = "破空行者" + ":";
                    break;
                case 2:
                    labelResult = "僧人" + ":";
                    break;
                case 3:
                    labelResult = "专职强盗" + ":";
                    break;
                case 4:
                    labelResult = "重级逃犯" + ":";
                    break;
                case 5:
                    labelResult = "屠夫" + ":";
                    break;
                case 6:
                    labelResult = "研究学士" + ":";
                    break;
                case 7:
                    labelResult = "击暴战士" + ":";
                    break;
                case 8:
                    labelResult = "神秘武者" + ":";
                    break;
                case 9:
                    labelResult = "赏金猎人" + ":";
                    break;
                case 10:
                    labelResult = "山贼" + ":";
                    break;
                case 11:
                    labelResult = "高级小偷" + ":";
                    break;
                case 12:
                    labelResult = "无罪" + ":";
                    break;
                case 13:
                    labelResult = "见习通灵师" + ":";
                    break;
                case 14:
                    labelResult = "逃学生" + ":";
                    break;
            }
        } else if (labelId == 1) {
            // Ids 1 to 4 need no random draw and return equal text on every call.
            labelResult = new String("村" + "尾" + ":");
        } else if (labelId == 2) {
            labelResult = new String("无" + "心" + "铸" + "剑" + ":");
        } else if (labelId == 3) {
            labelResult = new String("Leemeng" + ":");
        } else if (labelId == 4) {
            labelResult = new String("GameZero" + ":");
        }
        return labelResult;
    }

    /**
     * 获取章节简介
     */
    public final String[] getChapterSynopsis(int chapterId, int subId) {
        // Six slots start empty; every branch below writes all six, so the array has no empty slot
        // for any chapterId. Slot 0 holds the chapter heading, slot 1 its title, slots 2 to 4 a
        // summary, and slot 5 a bracketed name.
        String[] synopsisLines = new String[]{"", "", "", "", "", ""};
        // Chapters are bands of three ids. A boundary id, 3, 6 or 9, belongs to the earlier
        // chapter only when subId is 0. For example, (3, 0) passes the second test here and gets
        // chapter one, while (3, 1) fails both tests and passes the next check, 3 < 6, for chapter
        // two. Zero and negative chapterIds also land here.
        if (chapterId < 3 || (chapterId == 3 && subId == 0)) {
            synopsisLines[0] = new String("第" + "一" + "章" + "");
            synopsisLines[1] = new String("传" + "说" + "中" + "的" + "勇" + "者" + "");
            synopsisLines[2] = new String("剧" + "情" + "概" + "要" + ":" + "死" + "神" + "之" + "眼" + "遗" + "失" + ",");
            synopsisLines[3] = new String("幻" + "界" + "出" + "现" + "灵" + "魂" + "战" + "斗" + "结" + "界" + ",");
            synopsisLines[4] = new String("奸" + "人" + "当" + "道" + "," + "乱" + "世" + "出" + "英" + "雄" + "耶" + "!");
            synopsisLines[5] = new String("任" + "务" + "NPC" + "[" + "村" + "头" + "]");
        } else if (chapterId < 6 || (chapterId == 6 && subId == 0)) {
            synopsisLines[0] = new String("第" + "二" + "章" + "");
            synopsisLines[1] = new String("征" + "战" + "-" + "米" + "达" + "亚" + "高" + "原" + "");
            synopsisLines[2] = new String("剧" + "情" + "概" + "要" + ":" + "战" + "魂" + "王" + "出" + "生" + "地" + ",");
            synopsisLines[3] = new String("传" + "言" + "神" + "兽" + "火" + "麒" + "麟" + "降" + "临" + "于" + "此");
            synopsisLines[4] = new String("致" + "使" + "四" + "季" + "天" + "气" + "变" + "化" + "无" + "常" + "!");
            synopsisLines[5] = new String("任" + "务" + "NPC" + "[" + "刃" + "心" + "]");
        } else if (chapterId < 9 || (chapterId == 9 && subId == 0)) {
            synopsisLines[0] = new String("第" + "三" + "章" + "");
            synopsisLines[1] = new String("迷" + "失" + "的" + "爱" + "情" + "");
            synopsisLines[2] = new String("剧" + "情" + "概" + "要" + ":" + "相" + "爱" + "易" + "相" + "处" + "难" + "?");
            synopsisLines[3] = new String("古" + "人" + "言" + ":" + "自" + "古" + "多" + "情" + "空" + "余" + "恨" + ",");
            synopsisLines[4] = new String("常" + "人" + "道" + ":" + "此" + "恨" + "绵" + "绵" + "无" + "绝" + "期" + "!");
            synopsisLines[5] = new String("任" + "务" + "NPC" + "[" + "小" + "凐" + "]");
        } else if (chapterId <= 12) {
            synopsisLines[0] = new String("第" + "四" + "章" + "");
            synopsisLines[1] = new String("G" + "Z" + "战" + "魂" + "王" + "");
            synopsisLines[2] = new String("剧" + "情" + "概" + "要" + ":" + "战" + "魂" + "王" + "挑" + "战" + "赛" + ",");
            synopsisLines[3] = new String("必" + "须" + "控" + "魂" + "大" + "师" + "才" + "能" + "参" + "与" + "!");
            synopsisLines[4] = new String("天" + "势" + ":" + "分" + "久" + "必" + "合" + "," + "合" + "久" + "必" + "分");
            synopsisLines[5] = new String("任" + "务" + "NPC" + "[" + "龙" + "安" + "安" + "]");
        } else {
            synopsisLines[0] = new String("预" + "言" + "");
            synopsisLines[1] = new String("乱" + "世" + "之" + "战" + "");
            synopsisLines[2] = new String("苟" + "求" + "性" + "命" + "于" + "乱" + "世" + "");
            synopsisLines[3] = new String("不" + "求" + "闻" + "达" + "于" + "诸" + "侯" + "");
            synopsisLines[4] = new String("义" + "薄" + "云" + "天" + "于" + "世" + "人" + "");
            synopsisLines[5] = new String("本" + "游" + "戏" + "作" + "者" + "[" + "张" + "三" + "]");
        }
        // Each call returns a new array, so changing it never affects text returned by later
        // calls.
        return synopsisLines;
    }
}
