/**
 * Fixed game tables: heroes, items, summoner spells, game modes, ranks and text for the menus.
 * Hero roles, lanes, attack letters and the skill rows are filled from /tuong.txt by
 * ChampionConfig.load; base stats and skill names stay in ChampionConfig.
 */
final class GameData
{
    /**
     * Hero ids are the indexes of this array (0..49). heroDescriptions, heroPriceTiers, heroRoles
     * and heroLanes are read at the same index, so all of them must keep 50 entries in the same
     * order.
     */
    static String[] heroNames =
    {
        "Lạc Long", "Âu Cơ", "Thánh Gióng", "Tiễn Phong", "Hắc Hổ", "Mai Lan", "Sơn Tinh", "Thủy Tinh", "Kiếm Vân", "Hồng Nhạn",
        "Bạch Xà", "Thiết Quyền", "Lôi Công", "Ngọc Hân", "Thạch Giáp", "Phong Vũ", "Ảnh Dạ", "Hỏa Long", "Băng Tâm", "Aya",
        "Kim Quy", "Liên Hoa", "Xích Điểu", "Thiên Lang", "Đại Bàng", "Nguyệt Ảnh", "Cuồng Phong", "Thạch Sanh", "Dạ Xoa", "Tiên Dung",
        "Lam Ngọc", "Hùng Bá", "Song Đao", "Huyền Vũ", "Kỳ Lân", "Tử Vi", "Hồ Ly", "Chu Tước", "Ma Ảnh", "Độc Cô",
        "Bạch Hạc", "Thanh Long", "Vân Tiên", "Địa Hành", "Thần Nông", "Mị Nương", "Xạ Điêu", "Hắc Phong", "Thiên Mã", "Long Nữ"
    };

    /**
     * One description per hero, in the same order as heroNames.
     */
    static String[] heroDescriptions =
    {
        "Vị vua rồng từ biển Đông, rời thủy cung lên đất liền dẹp yêu quái giữ yên trăm họ.",
        "Nàng tiên núi cao, dùng phép thuật của trăm loài hoa để che chở con cháu.",
        "Cậu bé vươn vai thành tráng sĩ, cưỡi ngựa sắt nhổ tre đánh tan giặc Ân.",
        "Xạ thủ làng chài, mũi tên của anh bay theo gió và không bao giờ trượt.",
        "Mãnh hổ rừng già hóa người, săn mồi trong bóng tối và biến mất không dấu vết.",
        "Cô gái mang hương mai đầu xuân, chữa lành vết thương cho đồng đội.",
        "Thần núi dời non lấp biển, dựng lũy đất cao chặn mọi đợt tấn công.",
        "Thần nước gọi mưa hô gió, dâng sóng dữ nhấn chìm kẻ địch.",
        "Kiếm khách lang bạt, đường kiếm nhẹ như mây mà sắc như gió bấc.",
        "Nữ xạ thủ nhanh như cánh nhạn, bắn liên tiếp không cho đối thủ kịp thở.",
        "Rắn trắng nghìn năm tu luyện, uốn lượn giữa trận và cắn trúng chỗ hiểm.",
        "Võ sư đôi tay thép, một quyền phá đá, hai quyền chẻ núi.",
        "Thần sấm cai quản mây đen, gọi sét đánh xuống những kẻ gian ác.",
        "Công chúa thông tuệ, dùng ngọc quý dựng khiên bảo vệ đồng minh.",
        "Khối đá cổ thức tỉnh, da cứng hơn mọi áo giáp trên đời.",
        "Cung thủ của cơn bão, mưa tên của cô phủ kín chiến trường.",
        "Sát thủ không tên, chỉ xuất hiện khi màn đêm buông xuống.",
        "Chiến binh mang dòng máu rồng lửa, càng đánh càng hăng.",
        "Pháp sư phương bắc, trái tim lạnh giá đóng băng mọi kẻ thù.",
        "Tinh linh nhỏ bé từ ánh bình minh, bám theo đồng đội và tiếp sức cho họ.",
        "Thần rùa vàng giữ gươm thần, mai rùa che chở cả đội.",
        "Pháp sư thanh khiết như sen, gieo những trận mưa cánh hoa chết người.",
        "Xạ thủ mang lông vũ của chim lửa, mũi tên bốc cháy giữa không trung.",
        "Sói xám từ bầu trời đêm, săn đuổi con mồi đến cùng.",
        "Chiến binh vùng cao, lao xuống trận như đại bàng vồ mồi.",
        "Pháp sư của ánh trăng, mượn trăng rằm trút xuống những thiên thạch bạc.",
        "Kiếm sĩ xoay như lốc, quét sạch mọi thứ quanh mình.",
        "Chàng tiều phu hiền lành, một rìu chém chằn tinh, một cung hạ đại bàng.",
        "Quỷ dữ từ cõi âm, vuốt sắc xé toạc mọi lớp giáp.",
        "Công chúa yêu thiên nhiên, phép thuật của nàng làm cây cỏ hồi sinh.",
        "Thiện xạ mắt xanh, chờ đúng thời cơ để bắn phát quyết định.",
        "Bá vương sức mạnh vô song, lao vào giữa vòng vây mà không hề nao núng.",
        "Đao khách dùng hai thanh đao, chém nhanh đến mức không thấy lưỡi.",
        "Thần thú phương bắc, vỏ cứng như núi và sức bền vô tận.",
        "Linh thú báo điềm lành, húc tan đội hình kẻ địch.",
        "Nhà chiêm tinh đọc vận mệnh trong sao, gọi tinh tú xuống chiến trường.",
        "Hồ ly chín đuôi mê hoặc lòng người, phép thuật vừa đẹp vừa nguy hiểm.",
        "Thần điểu phương nam, mỗi phát bắn như một tia nắng thiêu đốt.",
        "Kẻ ẩn mình trong mọi cái bóng, ra tay một lần là đủ.",
        "Kiếm khách cô độc tìm đối thủ xứng tầm, kiếm pháp nhanh như chớp.",
        "Cánh hạc trắng mang bình an, xua tan mọi đau đớn của đồng đội.",
        "Rồng xanh phương đông hóa thân thành chiến binh, sức mạnh như bão tố.",
        "Chàng thư sinh văn võ song toàn, cây cung trong tay chưa từng bắn trượt.",
        "Linh hồn của đất mẹ, khiến mặt đất nứt toác dưới chân kẻ thù.",
        "Vị thần dạy dân trồng lúa, dùng sức sống của đất hồi phục đồng đội.",
        "Công chúa có giọng hát mê hồn, lời ca làm kẻ thù ngây dại.",
        "Cung thủ bắn hạ chim điêu giữa trời, bách phát bách trúng.",
        "Sát thủ đến như cơn gió đen, đi không để lại dấu vết.",
        "Chiến binh cưỡi ngựa trời, xung phong xuyên thủng mọi phòng tuyến.",
        "Con gái Long Vương, điều khiển sóng nước và sức mạnh của rồng."
    };

    // Price tier of each hero (0..5): indexes tierPrices for the price and rankColors for the
    // frame; tiers 4 and 5 are the shop's hot heroes.
    static int[] heroPriceTiers =
    {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 1, 2, 2, 2, 3, 3, 2, 4, 2, 3, 3, 3, 3,
        4, 4, 1, 4, 3, 1, 3, 4, 4, 5, 4, 5, 4, 5, 4, 4, 5, 2, 3, 1, 2, 5, 2, 5, 5
    };

    // Role of each hero, 0..5 as in roleNames; set by the "role" lines of /tuong.txt.
    static int[] heroRoles = new int[50];
    // Main lane of each hero, 0..4 (top, jungle, mid, support, bottom); set by the "lane" lines.
    static int[] heroLanes = new int[50];
    // One attack letter per hero ('b' blade sweep, 'f' magic hit, 's' plain); set by load.
    static String attackLetters;
    // Skill rows, three per hero at hero * 3 + slot, in the 62-int layout ChampionConfig.parseSkill
    // writes; filled from the s1..s3 lines.
    static int[][] skillRows = new int[150][62];

    /**
     * Index is the role number held in heroRoles. defaultBuilds, alternateBuilds and presetNames
     * have one row per role in this order, and presetBuilds has two rows per role.
     */
    static String[] roleNames =
    {
        "Đấu sĩ", "Xạ thủ", "Pháp sư", "Đỡ đòn", "Sát thủ", "Hỗ trợ"
    };

    // Grade names and colours shared by hero price tiers and skin ranks (0..5; skins are graded
    // A < B < S < S+ < SS < SSS); tierPrices is the hero price in gold for each tier.
    static String[] rankNames =
    {
        "A", "B", "S", "S+", "SS", "SSS"
    };
    /**
     * One frame colour per tier or grade; the index runs 0..5, as for rankNames.
     */
    static int[] rankColors =
    {
        0xA8B0C0, 0x60D070, 0x50A8FF, 0xC878FF, 0xFFB030, 0xFF5A5A
    };
    /**
     * Example: Aya (hero 19) has tier 4, so it costs tierPrices[4] = 8000 gold and gets the frame
     * rankColors[4].
     */
    static int[] tierPrices =
    {
        1000, 2000, 4000, 6000, 8000, 10000
    };

    // Icon in the skill icon strip for each skill kind (skill row column 0).
    static int[] skillIcons =
    {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };

    // 98 items. Columns: 0 icon, 1 price, 2 hp, 3 mana, 4 attack, 5 ability power, 6 armor,
    // 7 magic resist, 8 attack speed %, 9 crit %, 10 move speed, 11 lifesteal %, 12 cooldown
    // reduction %, 13 category (equipmentCategories), 14 penetration %, 15 hp regen, 16 mana
    // regen, 17 passive (passiveNames, also the bit in Unit.passiveFlags), 18 growth stack kind
    // (1 hp, 2 ability power, 3 attack).
    static int[][] itemStats =
    {
        {0, 250, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 0 Kiếm Sắt
        {1, 300, 0, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 1 Dao Găm
        {2, 400, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 2 Găng Chí Mạng
        {3, 700, 150, 0, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 3 Rìu Chiến
        {4, 800, 0, 0, 25, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 4 Trường Cung
        {5, 300, 0, 0, 15, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0}, // 5 Đoản Đao
        {6, 1250, 0, 0, 45, 0, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0}, // 6 Kiếm Hút Máu
        {7, 1900, 300, 0, 55, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0}, // 7 Chiến Phủ
        {8, 1800, 0, 0, 0, 0, 0, 0, 35, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 8 Cung Gió
        {9, 2800, 0, 0, 70, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 1, 0}, // 9 Kiếm Thịnh Nộ
        {10, 2500, 0, 0, 50, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 9, 0}, // 10 Song Kiếm Hành Quyết
        {11, 2300, 0, 0, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 0, 0, 14, 0}, // 11 Thương Phá Giáp
        {12, 2400, 0, 0, 40, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0, 0, 19, 0}, // 12 Búa Sấm
        {13, 2900, 0, 0, 80, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0}, // 13 Huyết Kiếm
        {14, 2200, 0, 200, 35, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 13, 0}, // 14 Kiếm Ma Thuật
        {15, 2600, 0, 0, 0, 0, 0, 0, 45, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 15 Cung Bão Táp
        {16, 2500, 0, 0, 60, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0}, // 16 Giáo Rồng
        {17, 2000, 200, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3}, // 17 Rìu Bất Tận
        {18, 2700, 0, 0, 65, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0}, // 18 Đao Phá Quân
        {19, 2800, 0, 0, 55, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 19 Kiếm Cuồng Phong
        {20, 900, 0, 0, 25, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 20 Móng Vuốt
        {21, 750, 100, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 21 Chùy Gai
        {22, 300, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 22 Sách Phép
        {23, 300, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 3, 0, 0}, // 23 Ngọc Xanh
        {24, 600, 0, 0, 0, 45, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 24 Gậy Gỗ
        {25, 300, 0, 100, 0, 25, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 25 Sách Cũ
        {26, 800, 0, 0, 0, 35, 0, 0, 0, 0, 0, 0, 8, 1, 0, 0, 0, 0, 0}, // 26 Mặt Dây Chuyền
        {27, 850, 0, 0, 0, 40, 0, 20, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 27 Quả Cầu Pha Lê
        {28, 350, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 4, 0, 0}, // 28 Nhẫn Ma Lực
        {29, 3000, 0, 0, 0, 120, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 10, 0}, // 29 Mũ Phù Thủy
        {30, 2600, 0, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 12, 0}, // 30 Trượng Bùng Nổ
        {31, 2400, 0, 300, 0, 70, 0, 0, 0, 0, 0, 0, 15, 1, 0, 0, 0, 0, 0}, // 31 Sách Thánh
        {32, 2700, 0, 0, 0, 90, 0, 0, 0, 0, 0, 0, 0, 1, 20, 0, 0, 0, 0}, // 32 Gậy Hủy Diệt
        {33, 2000, 0, 400, 0, 40, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2}, // 33 Ngọc Vĩnh Cửu
        {34, 2300, 300, 0, 0, 60, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 34 Vương Miện Băng
        {35, 2800, 0, 0, 0, 75, 0, 0, 0, 0, 0, 0, 0, 1, 30, 0, 0, 0, 0}, // 35 Trượng Hư Không
        {36, 2200, 0, 0, 0, 55, 0, 40, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 36 Áo Choàng Pháp Sư
        {37, 2400, 0, 0, 0, 65, 40, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 37 Đồng Hồ Cát
        {38, 2100, 0, 0, 0, 60, 0, 0, 0, 0, 0, 0, 10, 1, 0, 0, 0, 0, 0}, // 38 Tinh Thể Lửa
        {39, 2600, 0, 250, 0, 85, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 39 Quyền Trượng
        {40, 1500, 0, 300, 0, 0, 0, 0, 0, 0, 0, 0, 10, 1, 0, 0, 6, 0, 0}, // 40 Lõi Năng Lượng
        {41, 1200, 0, 0, 0, 35, 0, 0, 0, 0, 0, 0, 12, 1, 0, 0, 0, 0, 0}, // 41 Ngọc Hồi Chiêu
        {42, 300, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 42 Giáp Lưới
        {43, 300, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 43 Áo Choàng
        {44, 400, 250, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 44 Đai Sinh Lực
        {45, 750, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 45 Giáp Xích
        {46, 650, 200, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 46 Khiên Gỗ
        {47, 750, 0, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 47 Áo Choàng Tím
        {48, 2200, 0, 200, 0, 0, 70, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 15, 0}, // 48 Giáp Băng
        {49, 2300, 500, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 16, 0}, // 49 Áo Choàng Lửa
        {50, 2400, 400, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 2, 0, 0, 0, 17, 0}, // 50 Khiên Hộ Mệnh
        {51, 2100, 200, 0, 0, 0, 80, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 51 Giáp Gai
        {52, 2500, 600, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 8, 0, 18, 0}, // 52 Giáp Hồi Sinh
        {53, 2900, 700, 0, 0, 0, 40, 40, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 53 Khiên Thần
        {54, 2000, 300, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1}, // 54 Giáp Trường Tồn
        {55, 2200, 450, 0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 55 Mũ Sắt
        {56, 2400, 0, 0, 0, 0, 60, 40, 0, 0, 0, 0, 10, 2, 0, 0, 0, 0, 0}, // 56 Giáp Thánh
        {57, 2200, 900, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 57 Đai Khổng Lồ
        {58, 2500, 500, 0, 0, 0, 45, 0, 0, 0, 0, 0, 0, 2, 0, 6, 0, 0, 0}, // 58 Áo Giáp Rồng
        {59, 1800, 350, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 59 Khiên Phản Đòn
        {60, 1100, 300, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 60 Găng Thép
        {61, 1200, 0, 0, 0, 0, 30, 30, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 61 Giáp Bạc
        {62, 900, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 5, 0, 0, 0}, // 62 Ngọc Sinh Mệnh
        {63, 1900, 200, 0, 0, 0, 0, 60, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 63 Áo Choàng Sương
        {64, 250, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 3, 0, 0, 0, 0, 0}, // 64 Giày Vải
        {65, 900, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 3, 0, 0, 0, 0, 0}, // 65 Giày Tốc Độ
        {66, 1000, 0, 0, 0, 0, 20, 0, 0, 0, 12, 0, 0, 3, 0, 0, 0, 0, 0}, // 66 Giày Chiến Binh
        {67, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 3, 10, 0, 0, 0, 0}, // 67 Giày Pháp Sư
        {68, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 10, 3, 0, 0, 0, 0, 0}, // 68 Giày Hồi Chiêu
        {69, 1000, 0, 0, 0, 0, 0, 25, 0, 0, 12, 0, 0, 3, 0, 0, 0, 0, 0}, // 69 Giày Kháng Phép
        {70, 1000, 0, 0, 0, 0, 0, 0, 20, 0, 12, 0, 0, 3, 0, 0, 0, 0, 0}, // 70 Giày Tốc Chiến
        {71, 1200, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 3, 0, 3, 0, 0, 0}, // 71 Giày Thần Tốc
        {72, 350, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 4, 0, 0, 0}, // 72 Dao Đi Rừng
        {73, 350, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 3, 0, 0}, // 73 Bùa Đi Rừng
        {74, 1600, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 11, 0}, // 74 Kiếm Săn Mồi
        {75, 1500, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 5, 4, 0, 5, 0, 0, 0}, // 75 Trượng Săn Mồi
        {76, 1500, 450, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 4, 0, 6, 0, 0, 0}, // 76 Giáp Săn Mồi
        {77, 1300, 0, 0, 0, 0, 0, 0, 25, 0, 0, 8, 0, 4, 0, 0, 0, 0, 0}, // 77 Nanh Sói
        {78, 1100, 250, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 4, 0, 4, 0, 0, 0}, // 78 Bùa Hộ Thân Rừng
        {79, 1300, 250, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0}, // 79 Móng Gấu
        {80, 350, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 3, 0, 0}, // 80 Bùa Hộ Trợ
        {81, 1400, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 7, 0}, // 81 Ngọc Hào Quang
        {82, 2000, 400, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 20, 0}, // 82 Khiên Thần Khiên
        {83, 2000, 300, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 5, 0, 0, 0, 21, 0}, // 83 Bùa Mở Trói
        {84, 1900, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 5, 0, 0, 0, 22, 0}, // 84 Mắt Ma Nhãn
        {85, 2100, 250, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 23, 0}, // 85 Lệnh Bài Hủy Diệt
        {86, 2000, 350, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 5, 0, 0, 0, 24, 0}, // 86 Cờ Nguyên Lực
        {87, 1200, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 8, 5, 0, 0, 5, 0, 0}, // 87 Sách Hồi Phục
        {88, 700, 200, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0}, // 88 Vòng Tay Bạc
        {89, 1200, 150, 0, 0, 0, 25, 25, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0}, // 89 Ngọc Bảo Hộ
        {90, 1800, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 12, 5, 0, 4, 0, 0, 0}, // 90 Trượng Ánh Sáng
        {91, 1100, 200, 0, 0, 0, 0, 0, 0, 0, 6, 0, 8, 5, 0, 0, 0, 0, 0}, // 91 Chuông Gió
        {92, 800, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 4, 0, 0, 0}, // 92 Bùa May Mắn
        {93, 900, 0, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 4, 0, 0}, // 93 Đèn Lồng
        {94, 1900, 450, 0, 0, 0, 0, 35, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0}, // 94 Khăn Choàng Thần
        {95, 1300, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 6, 4, 0, 0}, // 95 Bình Thánh Thủy
        {96, 1500, 300, 0, 0, 35, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0}, // 96 Cành Tre Vàng
        {97, 1600, 350, 0, 0, 0, 20, 20, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0} // 97 Huy Hiệu Đồng Đội
    };

    /**
     * Item names by item id; the order matches itemStats rows and equipmentEffects.
     */
    static String[] equipmentNames =
    {
        "Kiếm Sắt", "Dao Găm", "Găng Chí Mạng", "Rìu Chiến", "Trường Cung", "Đoản Đao",
        "Kiếm Hút Máu", "Chiến Phủ", "Cung Gió", "Kiếm Thịnh Nộ", "Song Kiếm Hành Quyết", "Thương Phá Giáp",
        "Búa Sấm", "Huyết Kiếm", "Kiếm Ma Thuật", "Cung Bão Táp", "Giáo Rồng", "Rìu Bất Tận",
        "Đao Phá Quân", "Kiếm Cuồng Phong", "Móng Vuốt", "Chùy Gai", "Sách Phép", "Ngọc Xanh",
        "Gậy Gỗ", "Sách Cũ", "Mặt Dây Chuyền", "Quả Cầu Pha Lê", "Nhẫn Ma Lực", "Mũ Phù Thủy",
        "Trượng Bùng Nổ", "Sách Thánh", "Gậy Hủy Diệt", "Ngọc Vĩnh Cửu", "Vương Miện Băng", "Trượng Hư Không",
        "Áo Choàng Pháp Sư", "Đồng Hồ Cát", "Tinh Thể Lửa", "Quyền Trượng", "Lõi Năng Lượng", "Ngọc Hồi Chiêu",
        "Giáp Lưới", "Áo Choàng", "Đai Sinh Lực", "Giáp Xích", "Khiên Gỗ", "Áo Choàng Tím",
        "Giáp Băng", "Áo Choàng Lửa", "Khiên Hộ Mệnh", "Giáp Gai", "Giáp Hồi Sinh", "Khiên Thần",
        "Giáp Trường Tồn", "Mũ Sắt", "Giáp Thánh", "Đai Khổng Lồ", "Áo Giáp Rồng", "Khiên Phản Đòn",
        "Găng Thép", "Giáp Bạc", "Ngọc Sinh Mệnh", "Áo Choàng Sương", "Giày Vải", "Giày Tốc Độ",
        "Giày Chiến Binh", "Giày Pháp Sư", "Giày Hồi Chiêu", "Giày Kháng Phép", "Giày Tốc Chiến", "Giày Thần Tốc",
        "Dao Đi Rừng", "Bùa Đi Rừng", "Kiếm Săn Mồi", "Trượng Săn Mồi", "Giáp Săn Mồi", "Nanh Sói",
        "Bùa Hộ Thân Rừng", "Móng Gấu", "Bùa Hộ Trợ", "Ngọc Hào Quang", "Khiên Thần Khiên", "Bùa Mở Trói",
        "Mắt Ma Nhãn", "Lệnh Bài Hủy Diệt", "Cờ Nguyên Lực", "Sách Hồi Phục", "Vòng Tay Bạc", "Ngọc Bảo Hộ",
        "Trượng Ánh Sáng", "Chuông Gió", "Bùa May Mắn", "Đèn Lồng", "Khăn Choàng Thần", "Bình Thánh Thủy",
        "Cành Tre Vàng", "Huy Hiệu Đồng Đội"
    };

    // Short line for the shop grid: the item's main stat.
    static String[] equipmentEffects =
    {
        "+20 Công", "+12% Tốc đánh", "+10% Chí mạng", "+35 Công", "+15% Tốc đánh", "+15 Công", "+45 Công", "+55 Công",
        "+35% Tốc đánh", "+70 Công", "+50 Công", "+25% Xuyên giáp", "+25% Tốc đánh", "+80 Công", "+40 Phép", "+45% Tốc đánh",
        "+60 Công", "+30 Công", "+65 Công", "+30% Tốc đánh", "+25 Công", "+30 Công", "+30 Phép", "+200 Năng lượng",
        "+45 Phép", "+25 Phép", "+35 Phép", "+40 Phép", "+20 Phép", "+120 Phép", "+80 Phép", "+70 Phép",
        "+90 Phép", "+400 Năng lượng", "+60 Phép", "+75 Phép", "+55 Phép", "+65 Phép", "+60 Phép", "+85 Phép",
        "+300 Năng lượng", "+35 Phép", "+20 Giáp", "+20 Kháng phép", "+250 Máu", "+40 Giáp", "+200 Máu", "+40 Kháng phép",
        "+70 Giáp", "+500 Máu", "+400 Máu", "+80 Giáp", "+600 Máu", "+700 Máu", "+300 Máu", "+50 Kháng phép",
        "+60 Giáp", "+900 Máu", "+500 Máu", "+50 Giáp", "+300 Máu", "+30 Giáp", "+300 Máu", "+60 Kháng phép",
        "+8 Tốc chạy", "+15 Tốc chạy", "+20 Giáp", "+10% Xuyên giáp", "+10% Hồi chiêu", "+25 Kháng phép", "+20% Tốc đánh", "+20 Tốc chạy",
        "+10 Công", "+15 Phép", "+40 Công", "+50 Phép", "+450 Máu", "+25% Tốc đánh", "+250 Máu", "+30 Công",
        "+150 Máu", "+200 Máu", "+400 Máu", "+300 Máu", "+300 Máu", "+40 Phép", "+350 Máu", "+30 Phép",
        "+200 Máu", "+25 Giáp", "+50 Phép", "+200 Máu", "+200 Máu", "+300 Năng lượng", "+450 Máu", "+300 Máu",
        "+35 Phép", "+350 Máu"
    };

    /**
     * Index is item column 13. Attack items carry 0 there, so every item from 0 to 21 falls in the
     * first category.
     */
    static String[] equipmentCategories =
    {
        "Công", "Phép", "Thủ", "Giày", "Rừng", "Hỗ trợ"
    };

    // Item passives by id (item column 17); ids with no effect in the match are empty.
    static String[] passiveNames =
    {
        "", "Thịnh Nộ: +10% sát thương", "", "", "", "", "",
        "Hào Quang: hồi 1% máu mỗi giây cho đồng minh gần", "",
        "Hành Quyết: +30% sát thương lên tướng dưới nửa máu", "Phù Thủy: +35% Phép",
        "Săn Mồi: đòn đánh gây thêm 8% máu hiện tại", "Bùng Nổ: chiêu thức nổ lan quanh mục tiêu",
        "Ma Kiếm: đòn đánh sau chiêu thức gây thêm sát thương", "Phá Giáp: đòn đánh giảm 20% giáp tướng địch",
        "Băng Giá: làm chậm tốc đánh kẻ đánh mình", "Thiêu Đốt: đốt kẻ địch xung quanh mỗi giây",
        "Hộ Mệnh: khiên định kỳ", "Hồi Sinh Lực: hồi 8% máu khi bị tướng đánh",
        "Sấm Sét: đòn đánh phóng sét mỗi 4 giây", "Thần Khiên: khiên cho đồng minh nguy kịch",
        "Mở Trói: giải khống chế và hồi máu đồng minh", "Ma Nhãn: làm mù tướng địch gần",
        "Hủy Diệt: bắn tướng địch yếu nhất", "Nguyên Lực: tăng sức mạnh đồng minh khi giao tranh"
    };

    // Names of item columns 2..16 for the stat list of an item.
    static String[] statNames =
    {
        "", "", "Máu", "Năng lượng", "Công", "Phép", "Giáp", "Kháng phép", "Tốc đánh", "Chí mạng",
        "Tốc chạy", "Hút máu", "Giảm hồi chiêu", "", "Xuyên giáp", "Hồi máu", "Hồi năng lượng"
    };

    // Six-item builds per role: the default build, the alternate build, and presets 1 and 2
    // (presetBuilds[role * 2 + preset - 1]); presetNames names presets 0..2 of each role.
    static int[][] defaultBuilds =
    {
        {3, 66, 7, 16, 53, 18},
        {4, 70, 6, 9, 15, 10},
        {24, 67, 31, 29, 30, 35},
        {46, 66, 49, 51, 53, 57},
        {72, 66, 74, 13, 11, 18},
        {80, 68, 81, 82, 90, 94}
    };
    /**
     * Indexed by role like defaultBuilds; every value is an item id (0..97).
     */
    static int[][] alternateBuilds =
    {
        {80, 66, 86, 51, 53, 57},
        {80, 70, 81, 15, 9, 94},
        {80, 68, 85, 87, 29, 90},
        {80, 69, 82, 83, 50, 53},
        {80, 66, 84, 11, 18, 53},
        {87, 68, 86, 83, 50, 53}
    };
    /**
     * Two rows per role. Example: role 3 with preset 2 reads row 3 * 2 + 2 - 1 = 7, which is {80,
     * 66, 82, 86, 49, 53}.
     */
    private static int[][] presetBuilds =
    {
        {3, 70, 9, 19, 18, 10}, {46, 66, 54, 51, 53, 57},
        {4, 70, 15, 12, 19, 8}, {6, 70, 13, 9, 15, 55},
        {26, 68, 31, 41, 30, 29}, {24, 69, 34, 36, 37, 29},
        {47, 69, 55, 63, 50, 53}, {80, 66, 82, 86, 49, 53},
        {20, 66, 11, 18, 10, 13}, {3, 67, 9, 10, 18, 19},
        {80, 69, 82, 50, 83, 53}, {80, 68, 84, 85, 86, 90}
    };
    /**
     * Column 0 names the default build; columns 1 and 2 name the two presetBuilds rows of the same
     * role.
     */
    static String[][] presetNames =
    {
        {"Cân bằng", "Sát thương", "Chống chịu"},
        {"Chí mạng", "Tốc đánh", "Hút máu"},
        {"Bùng nổ", "Hồi chiêu", "Chống chịu"},
        {"Giáp", "Kháng phép", "Hỗ trợ"},
        {"Đi rừng", "Xuyên giáp", "Bùng nổ"},
        {"Hồi máu", "Khiên", "Khống chế"}
    };

    // Summoner spells 0..8 (CameraManager.castSpell); spellCooldowns in ms.
    static String[] spellNames =
    {
        "Tốc Biến", "Hồi Máu", "Trừng Trị", "Gia Tốc", "Cuồng Bạo", "Bộc Phá", "Suy Nhược", "Ngất Ngư",
        "Thanh Tẩy"
    };
    /**
     * Same order as spellNames.
     */
    static String[] spellDescriptions =
    {
        "Lướt nhanh một đoạn ngắn theo hướng di chuyển.",
        "Hồi 18% máu tối đa cho bản thân và 10% cho đồng minh gần.",
        "Gây sát thương lên quái hoặc lính gần nhất.",
        "Tăng tốc chạy trong 4 giây.",
        "Tăng sức mạnh trong 6 giây.",
        "Gây sát thương quanh bản thân và làm chậm kẻ địch.",
        "Làm suy yếu và làm chậm tướng địch gần nhất.",
        "Làm choáng tướng địch gần nhất 1,5 giây.",
        "Xóa mọi hiệu ứng khống chế và làm chậm trên bản thân."
    };
    /**
     * Example: spell 0 (Tốc Biến) waits 120000 ms, which is 2 minutes, between uses.
     */
    static int[] spellCooldowns =
    {
        120000, 100000, 40000, 90000, 90000, 75000, 90000, 100000, 100000
    };

    // The 12 entries of the mode list (MatchDraft.modeListIndex, GameProgress.modeEntry, the match record's
    // modeEntry and the match history): name, short name under START, length, description, the game
    // mode it starts (MatchDraft.gameMode), the match size passed to MatchDraft.initMatch (0 5v5,
    // 1 3v3, 2 1v1) and its tab (0 PVP, 1 fun modes). A 1v1 of game mode 0 is the training match;
    // entry 4 is the autochess (BattleScreen records it as 4) and entry 10 the 1v1 that the
    // tournament's first format uses.
    static String[] gameModes =
    {
        "Đấu thường 5v5", "Xếp hạng 5v5", "Đấu thường 3v3", "Luyện tập", "Cờ Liên Quân", "Đại chiến 10v10",
        "Siêu tốc", "Mưa vàng", "Khởi đầu cấp 8", "Chớp nhoáng", "Solo 1v1", "Xem AI đấu"
    };
    /**
     * All gameMode* and entry* arrays are parallel and have 12 entries; a new entry must be added
     * to each of them at the same index.
     */
    static String[] gameModeShortNames =
    {
        "5v5", "Xếp hạng", "3v3", "Luyện tập", "Cờ LQ", "10v10",
        "Siêu tốc", "Mưa vàng", "Cấp 8", "Chớp nhoáng", "Solo", "Xem AI"
    };
    /**
     * Display text only; nothing here sets the length of a match.
     */
    static String[] gameModeDurations =
    {
        "5v5 • 12-18 phút", "5v5 • 15-20 phút", "3v3 • 8-12 phút", "1v1 • tự do", "15 vòng",
        "10v10 • 15-20 phút", "5v5 • 10-15 phút", "5v5 • 12-18 phút", "5v5 • 10-15 phút",
        "5v5 • 8-12 phút", "1v1 • 5-8 phút", "5v5 • khán giả"
    };
    static String[] gameModeDescriptions =
    {
        "Hai đội 5 tướng trên ba đường, phá nhà chính đối phương để thắng.",
        "Thắng được cộng điểm rank, thua bị trừ. Máy mạnh dần theo số boss đã hạ.",
        "Bản đồ thu gọn cho hai đội 3 tướng, giao tranh nhanh.",
        "Thử tướng với bot luyện tập, không tính thành tích.",
        "Mua tướng, ghép sao và xếp đội hình tự chiến đấu qua 15 vòng.",
        "Hai đội 10 tướng, tiền thưởng hạ gục giảm còn 80%.",
        "Chiêu thức tốn nửa năng lượng, hồi chiêu nhanh gấp nhiều lần.",
        "Mỗi phút mọi tướng nhận thêm vàng, càng về sau càng nhiều.",
        "Mọi tướng bắt đầu ở cấp 8 với 4.000 vàng.",
        "Lính ra nhanh hơn, trụ yếu hơn, kinh nghiệm tăng 80%.",
        "Đấu tay đôi với một đối thủ máy trên một đường.",
        "Xem hai đội máy thi đấu với góc nhìn tự do."
    };
    /**
     * Game mode for each entry. Entry 3 (training) and entry 2 share game mode 0 with entry 0;
     * only their match sizes differ.
     */
    static int[] entryGameModes =
    {
        0, 1, 0, 0, 7, 2, 3, 4, 5, 6, 8, 10
    };
    /**
     * Example: entry 10 starts game mode 8 with size 2, which is a 1v1.
     */
    static int[] entryMatchSizes =
    {
        0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 2, 0
    };
    /**
     * Entries 4..9 and 11 are on the fun tab; the others are PVP.
     */
    static int[] entryTabs =
    {
        0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 1
    };
    // AI difficulty 0..3 (GameProgress.aiDifficulty, MatchDraft.baseTier).
    static String[] difficultyLevels =
    {
        "Dễ", "Thường", "Khó", "Siêu khó"
    };

    static String[] playerNicknames =
    {
        "tớ chấp hết", "SaoBang99", "ĐiRừngDạo", "mèo mướp", "SoiXam7", "GióBiển", "BaoPro10", "BaoGaming", "BaoTV", "BaoVip31",
        "BaoXinh", "BaoNgau", "Bao2k52", "BaoSama", "BaoAce", "BaoBoy73", "BaoGirl", "BaoCute", "TuanPro94", "TuanGaming",
        "TuanTV", "TuanVip25", "TuanXinh", "TuanNgau", "Tuan2k46", "TuanSama", "TuanAce", "TuanBoy67", "TuanGirl", "TuanCute",
        "LinhPro88", "LinhGaming", "LinhTV", "LinhVip19", "LinhXinh", "LinhNgau", "Linh2k40", "LinhSama", "LinhAce", "LinhBoy61",
        "LinhGirl", "LinhCute", "MinhPro82", "MinhGaming", "MinhTV", "MinhVip13", "MinhXinh", "MinhNgau", "Minh2k34", "MinhSama",
        "MinhAce", "MinhBoy55", "MinhGirl", "MinhCute", "HoaPro76", "HoaGaming", "HoaTV", "HoaVip97", "HoaXinh", "HoaNgau",
        "Hoa2k28", "HoaSama", "HoaAce", "HoaBoy49", "HoaGirl", "HoaCute", "NamPro70", "NamGaming", "NamTV", "NamVip91",
        "NamXinh", "NamNgau", "Nam2k22", "NamSama", "NamAce", "NamBoy43", "NamGirl", "NamCute", "TrangPro64", "TrangGaming",
        "TrangTV", "TrangVip85", "TrangXinh", "TrangNgau", "Trang2k16", "TrangSama", "TrangAce", "TrangBoy37", "TrangGirl", "TrangCute",
        "LongPro58", "LongGaming", "LongTV", "LongVip79", "LongXinh", "LongNgau", "Long2k10", "LongSama", "LongAce", "LongBoy31",
        "LongGirl", "LongCute", "PhucPro52", "PhucGaming", "PhucTV", "PhucVip73", "PhucXinh", "PhucNgau", "Phuc2k94", "PhucSama",
        "PhucAce", "PhucBoy25", "PhucGirl", "PhucCute", "VyPro46", "VyGaming", "VyTV", "VyVip67", "VyXinh", "VyNgau",
        "Vy2k88", "VySama", "VyAce", "VyBoy19", "VyGirl", "VyCute", "KhoaPro40", "KhoaGaming", "KhoaTV", "KhoaVip61",
        "KhoaXinh", "KhoaNgau", "Khoa2k82", "KhoaSama", "KhoaAce", "KhoaBoy13", "KhoaGirl", "KhoaCute", "ThaoPro34", "ThaoGaming",
        "ThaoTV", "ThaoVip55", "ThaoXinh", "ThaoNgau", "Thao2k76", "ThaoSama", "ThaoAce", "ThaoBoy97", "ThaoGirl", "ThaoCute",
        "DucPro28", "DucGaming", "DucTV", "DucVip49", "DucXinh", "DucNgau", "Duc2k70", "DucSama", "DucAce", "DucBoy91",
        "DucGirl", "DucCute", "NgocPro22", "NgocGaming", "NgocTV", "NgocVip43", "NgocXinh", "NgocNgau", "Ngoc2k64", "NgocSama",
        "NgocAce", "NgocBoy85", "NgocGirl", "NgocCute", "HieuPro16", "HieuGaming", "HieuTV", "HieuVip37", "HieuXinh", "HieuNgau",
        "Hieu2k58", "HieuSama", "HieuAce", "HieuBoy79", "HieuGirl", "HieuCute", "MyPro10", "MyGaming", "MyTV", "MyVip31",
        "MyXinh", "MyNgau", "My2k52", "MySama", "MyAce", "MyBoy73", "MyGirl", "MyCute", "QuanPro94", "QuanGaming",
        "QuanTV", "QuanVip25", "QuanXinh", "QuanNgau", "Quan2k46", "QuanSama", "QuanAce", "QuanBoy67", "QuanGirl", "QuanCute",
        "LanPro88", "ThanhGiong", "BaoLuaDo", "SieuNhan", "ZinZin", "MuaXuan", "RongDen", "HoangTu", "TieuMy", "XaThuSo1",
        "GanhTeam", "ChuaHe", "KhongNgu", "BanhBao", "MiTom", "TraSua", "CaPhe", "BongDem", "GioLanh", "SongDu",
        "NuiCao", "CayKhe", "ConMeo", "ChimSe", "TrauVang"
    };

    static String[] chatMessages =
    {
        "ai đánh rank không?", "gánh team đây", "cần 1 đi rừng", "vừa lên hạng mới!", "tướng mới mạnh thật",
        "tối nay 5v5 nhé", "đừng lao lên một mình nha", "ai chơi Cờ Liên Quân không", "thắng 5 trận liền rồi",
        "cần 1 hỗ trợ"
    };

    static String[] searchTips =
    {
        "Mẹo: mua trang bị theo bộ đồ gợi ý của tướng.",
        "Mẹo: hạ Rồng để cả đội nhận thưởng.",
        "Mẹo: đứng sau lính khi đẩy trụ.",
        "Mẹo: giữ Tốc Biến để thoát thân.",
        "Mẹo: đi rừng nên mua trang bị Rừng trước."
    };

    // Every Vietnamese letter in ACCENTED has its plain form at the same index of PLAIN.
    private static final String ACCENTED = "àáảãạăằắẳẵặâầấẩẫậ"
            + "èéẻẽẹêềếểễệ"
            + "ìíỉĩị"
            + "òóỏõọôồốổỗộơờớởỡợ"
            + "ùúủũụưừứửữự"
            + "ỳýỷỹỵ"
            + "đ"
            + "ÀÁẢÃẠĂẰẮẲẴẶÂẦẤẨẪẬ"
            + "ÈÉẺẼẸÊỀẾỂỄỆ"
            + "ÌÍỈĨỊ"
            + "ÒÓỎÕỌÔỒỐỔỖỘƠỜỚỞỠỢ"
            + "ÙÚỦŨỤƯỪỨỬỮỰ"
            + "ỲÝỶỸỴ"
            + "Đ";
    /**
     * PLAIN must keep the same length and letter order as ACCENTED: 67 lower-case and 67
     * upper-case letters. A shift in either string maps letters to the wrong plain form, or makes
     * charAt throw.
     */
    private static final String PLAIN = "aaaaaaaaaaaaaaaaa"
            + "eeeeeeeeeee"
            + "iiiii"
            + "ooooooooooooooooo"
            + "uuuuuuuuuuu"
            + "yyyyy"
            + "d"
            + "AAAAAAAAAAAAAAAAA"
            + "EEEEEEEEEEE"
            + "IIIII"
            + "OOOOOOOOOOOOOOOOO"
            + "UUUUUUUUUUU"
            + "YYYYY"
            + "D";

    /**
     * Replaces each Vietnamese letter with its plain ASCII letter (đ becomes d); other characters
     * and the length stay as they are.
     */
    static String removeDiacritics(String text)
    {
        // A null text throws here; an empty text returns an empty string.
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            // Only precomposed letters are found. A base letter followed by a separate combining
            // mark is not in ACCENTED, so it stays as it is.
            int k = ACCENTED.indexOf(chars[i]);
            // Example: "Đại Bàng" becomes "Dai Bang"; the length stays the same because each
            // letter maps to exactly one char.
            if(k >= 0)
                chars[i] = PLAIN.charAt(k);
        }
        return new String(chars);
    }

    /**
     * Heroes 0..9, 12 and 19 are free: every profile holds them (the same mask GameProgress starts
     * unlockFlags with).
     */
    static boolean isFree(int hero)
    {
        // The shift is on a long, so a hero id of 32 or more does not wrap as an int shift would.
        // Example: hero 12 gives 0x1000, which is inside the mask, so the hero is free.
        return (0x813FFL & 1L << hero) != 0;
    }

    /**
     * The six-item build for a hero: its role's alternate build when alternate is set, otherwise
     * preset 0, 1 or 2 of the role; any other preset (3, the player's own list) gives preset 0.
     */
    static int[] getHeroBuild(int hero, int preset, boolean alternate)
    {
        // heroRoles holds 0 until ChampionConfig.load fills it, so before loading every hero gets
        // the role 0 builds. A hero outside 0..49 throws here.
        int role = heroRoles[hero];
        // The table row itself is returned, not a copy. A caller that writes into it changes the
        // build for every hero of that role.
        if(alternate)
            return alternateBuilds[role];
        // Example: preset 2 for role 1 reads presetBuilds[1 * 2 + 2 - 1], which is row 3.
        if(preset == 1 || preset == 2)
            return presetBuilds[role * 2 + preset - 1];
        // Preset 0, preset 3 and any other value land here.
        return defaultBuilds[role];
    }
}
