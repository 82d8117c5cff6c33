/*
 * Draws and drives a three-tab event screen. Tab 0 is handled here: six rewards whose progress
 * comes from GameProgress, with a list, a detail panel and a claim button. The other two tabs are
 * handed to DailyCheckIn. Claiming reward 1, 2, 3 or 5 fills pickList and opens a grid popup.
 * Confirming a cell raises a yes/no dialog, and onDialogResult grants the item and sets the claim
 * bit. Reward 4 skips the grid and goes straight to dialog 54. Layout fields are written while
 * drawing and read by handlePointer, so hit tests always use the last frame drawn.
 */
import javax.microedition.lcdui.Graphics;

final class EventScreen {

    /**
     * Parallel arrays indexed by reward 0 to 5. The same index picks a row's title, its
     * description and its prize line.
     */
    private static String[] rewardTitles={"Đăng nhập 7 ngày","Tân thủ: Tướng tự chọn","Trang phục miễn phí","Thắng 3 trận","Chơi 5 trận","Thắng 10 trận"};
    private static String[] rewardDescriptions={"Mỗi ngày đăng nhập nhận quà 1 lần. Ngày 7: 50 ngọc + 1 rương.","Quà chào mừng: chọn 1 tướng bất kỳ bạn chưa có, nhận miễn phí vĩnh viễn.","Chọn 1 trang phục bậc A hoặc B cho tướng bạn đang có, miễn phí.","Thắng 3 trận (không tính luyện tập) để chọn 1 trang phục bậc S hoặc S+.","Chơi 5 trận để mở Hộp May Mắn: 1 tướng ngẫu nhiên chưa có + 1 trang phục ngẫu nhiên của tướng đó.","Thắng 10 trận để chọn 1 trang phục bậc SS hoặc SSS cho tướng bạn đang có."};
    private static String[] rewardNames={"Vàng, ngọc, rương","1 tướng tự chọn","1 trang phục A/B tự chọn","1 trang phục S/S+ tự chọn","Tướng + trang phục ngẫu nhiên","1 trang phục SS/SSS tự chọn"};
    private static int selectedIndex;
    /**
     * Written by drawRewardList on every frame and read back by handlePointer for hit tests, so
     * taps before the first draw test against zeros.
     */
    private static int panelX,panelY,rowHeight,panelWidth,claimButtonX,claimButtonY,claimButtonWidth,claimButtonHeight;
    /**
     * pickList holds the candidates of the open popup. For reward 1 an entry is a hero index; for
     * the skin rewards it is (hero << 3) + level.
     */
    private static boolean popupOpen;private static int[] pickList=new int[400];
    /**
     * pickType stores the reward index that opened the popup. It selects hero or skin decoding,
     * and pickType - 1 is the claim bit set on success.
     */
    private static int pickCount,pickCursor,pickScrollOffset,pickColumns,pickVisibleRows,pickCellWidth,popupX,popupY,pickType;

    private static int tabListY;
    /**
     * Starts on tab 1, so the screen first shows the DailyCheckIn list rather than the reward
     * list.
     */
    static int tabIndex=1;
    static int listSelection;
    static int listScroll;
    private static String[] tabTitles={"Đặc sắc","Hằng ngày","Cửa hàng"};

    /**
     * Rewards 1 to 5 each own bit i-1 of claimedEvents. Reward 0 has no bit.
     */
    private static boolean isClaimed(int i){return i>0&&(GameProgress.claimedEvents&(1<<(i-1)))!=0;}

    /**
     * Only rewards 3, 4 and 5 have real targets (3 wins, 5 matches, 10 wins). Rewards 1 and 2 get
     * target 0 and progress 0, so they are claimable as soon as their bit is clear.
     */
    private static int getTarget(int i){return i==3?3:i==4?5:i==5?10:0;}
    private static int getProgress(int i){return(i==3||i==5)?GameProgress.eventWins:i==4?GameProgress.eventMatches:0;}
    /**
     * Reward 0 has no claim bit. It is claimable whenever the last sign-in day differs from today,
     * so it comes back each day.
     */
    private static boolean canClaim(int i){return i==0?GameProgress.signInDay!=GameProgress.currentDay():!isClaimed(i)&&getProgress(i)>=getTarget(i);}
    private static boolean hasClaimable(){for(int i=0;i<6;i++)if(canClaim(i))return true;return false;}

    /**
     * True if either tab 0 or the daily tab has something to collect, which lets callers show a
     * badge without opening the screen.
     */
    static boolean hasPendingUpdates(){return hasClaimable()||DailyCheckIn.countClaimable()>0;}

    /**
     * Closing also refreshes the daily state, since a pick may have changed what DailyCheckIn
     * counts.
     */
    static void closePopup(){popupOpen=false;DailyCheckIn.refreshDaily();}

    static void open(EntityPool pool){DailyCheckIn.updateProgress(pool);}

    private static void drawRewardList(Graphics g,int tabTop){
        int sw=GameCanvas.screenWidth,sh=GameCanvas.screenHeight;
        int footerHeight=GameCanvas.smallLineHeight+4;GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // Landscape rows stack title and progress on two lines, so they get twice the small line
        // height. Portrait rows put both on one line.
        rowHeight=GameCanvas.landscape?(GameCanvas.smallLineHeight<<1)+6:GameCanvas.smallLineHeight+6;
        int detailX,detailY,detailW,detailH;
        // Landscape places the 104-pixel list left of the detail panel. Portrait places the panel
        // under all six rows, which is why detailY skips 6 * rowHeight. Both leave x 0 to 33 for
        // the tab strip.
        if(GameCanvas.landscape){panelX=34;panelY=tabTop+2;panelWidth=104;detailX=panelX+panelWidth+4;detailY=tabTop+2;detailW=sw-detailX-4;detailH=sh-detailY-footerHeight-2;}
        else{panelX=34;panelY=tabTop+2;panelWidth=sw-34-4;detailX=34;detailY=panelY+6*rowHeight+2;detailW=sw-34-4;detailH=sh-detailY-footerHeight-2;}
        for(int i=0;i<6;i++){
            int rowY=panelY+i*rowHeight;boolean selected=i==selectedIndex;
            g.setColor(selected?0x2a3a78:0x141a34);g.fillRect(panelX,rowY,panelWidth,rowHeight-2);
            g.setColor(selected?0xffe060:0x3a4470);g.drawRect(panelX,rowY,panelWidth-1,rowHeight-3);
            // The clip keeps long text inside the row. It is reset before the red dot is drawn,
            // because the dot sits past the clip's right edge at panelWidth - 4.
            g.setClip(panelX,rowY,panelWidth-4,rowHeight);
            // Label priority: claimed, then claimable, then the sign-in row's wait message, then
            // "progress/target", for example "2/3".
            String progress=isClaimed(i)?"Đã nhận":canClaim(i)?"Có thể nhận!":i==0?"Mai quay lại":(getProgress(i)+"/"+getTarget(i));
            int progColor=isClaimed(i)?0x808080:canClaim(i)?0x60ff60:0x9aa0c0;
            if(GameCanvas.landscape){GameCanvas.drawShadowText(g,rewardTitles[i],panelX+6,rowY+2,Graphics.LEFT|Graphics.TOP,0xffffff);GameCanvas.drawShadowText(g,progress,panelX+6,rowY+2+GameCanvas.smallLineHeight,Graphics.LEFT|Graphics.TOP,progColor);}
            else{GameCanvas.drawShadowText(g,progress,panelX+panelWidth-12,rowY+2,Graphics.RIGHT|Graphics.TOP,progColor);GameCanvas.drawShadowText(g,GameCanvas.truncateText(rewardTitles[i],panelWidth-20-GameCanvas.smallFont.stringWidth(GameCanvas.localize(progress))),panelX+6,rowY+2,Graphics.LEFT|Graphics.TOP,0xffffff);}
            g.setClip(0,0,sw,sh);
            if(canClaim(i)){g.setColor(0xff3030);g.fillArc(panelX+panelWidth-9,rowY+3,6,6,0,360);}
        }
        GameCanvas.drawPanel(g,detailX,detailY,detailW,detailH,0x101830);
        int infoY=detailY+4;GameCanvas.setCurrentFont(GameCanvas.mediumFont);
        GameCanvas.drawShadowText(g,GameCanvas.truncateText(rewardTitles[selectedIndex],detailW-10),detailX+6,infoY,Graphics.LEFT|Graphics.TOP,0xffe080);
        infoY+=GameCanvas.mediumLineHeight+2;GameCanvas.setCurrentFont(GameCanvas.smallFont);
        String[] descLines=GameCanvas.wrapText(GameCanvas.localize(rewardDescriptions[selectedIndex]),detailW-12);
        // Description lines stop 40 pixels above the panel bottom, leaving room for the prize
        // line, the day strip or progress bar, and the button.
        for(int i=0;i<descLines.length&&infoY<detailY+detailH-40;i++,infoY+=GameCanvas.smallLineHeight){g.setColor(0xd0d4e8);GameCanvas.drawText(g,descLines[i],detailX+6,infoY,Graphics.LEFT|Graphics.TOP);}
        infoY+=2;GameCanvas.drawShadowText(g,GameCanvas.truncateText("Quà: "+rewardNames[selectedIndex],detailW-12),detailX+6,infoY,Graphics.LEFT|Graphics.TOP,0x80ff80);
        infoY+=GameCanvas.smallLineHeight+3;
        // Seven-day strip. If today is already claimed, doneCount is (count - 1) % 7 + 1, so a
        // count of 7 shows all seven green instead of none. If not, count 3 shows days 1 to 3
        // green and day 4 highlighted as today.
        if(selectedIndex==0){boolean allClaimed=GameProgress.signInDay==GameProgress.currentDay();int todayIndex=GameProgress.signInCount%7;int doneCount=allClaimed?(GameProgress.signInCount-1)%7+1:todayIndex;int dayW=Math.min(26,(detailW-12)/7);for(int i=0;i<7;i++){int dayX=detailX+6+i*dayW;g.setColor(i<doneCount?0x2a4a2a:(!allClaimed&&i==todayIndex?0x6a5010:0x1a2040));g.fillRect(dayX,infoY,dayW-2,GameCanvas.smallLineHeight+4);GameCanvas.drawShadowText(g,Integer.toString(i+1),dayX+(dayW-2)/2,infoY+2,Graphics.HCENTER|Graphics.TOP,i<doneCount?0x80ff80:0xffffff);}infoY+=GameCanvas.smallLineHeight+3;}
        else if(getTarget(selectedIndex)>0){GameCanvas.drawProgressBar(g,detailX+6,infoY,detailW-12,5,Math.min(getProgress(selectedIndex),getTarget(selectedIndex)),getTarget(selectedIndex),0x40c060,0x202838);}
        // The button is centered at the bottom of the detail panel. Its bounds are kept so
        // handlePointer can hit-test them.
        claimButtonWidth=Math.min(110,detailW-12);claimButtonHeight=GameCanvas.mediumLineHeight+8;claimButtonX=detailX+(detailW-claimButtonWidth)/2;claimButtonY=detailY+detailH-claimButtonHeight-4;
        boolean canClaimHere=canClaim(selectedIndex);GameCanvas.drawButton(g,claimButtonX,claimButtonY,claimButtonWidth,claimButtonHeight,isClaimed(selectedIndex)?"ĐÃ NHẬN":canClaimHere?"NHẬN":"CHƯA ĐỦ",canClaimHere,canClaimHere?0x2a8a3a:0x404050);
    }

    static void drawEventScreen(Graphics g){
        // Refreshed before anything is drawn so that the badges and the sign-in row reflect the
        // current day.
        DailyCheckIn.refreshDaily();
        int contentTop=Dialog.drawHeader(g,"SỰ KIỆN • "+tabTitles[tabIndex]);
        int sw=GameCanvas.screenWidth,sh=GameCanvas.screenHeight;
        // A 32-pixel strip holds the tab icons, 40 pixels apart from tabListY. handlePointer
        // reuses tabListY for its tab hit boxes.
        g.setColor(0x0c1028);g.fillRect(0,contentTop-2,32,sh-contentTop);tabListY=contentTop+2;
        for(int i=0;i<3;i++){
            int tabY=tabListY+i*40;boolean selected=i==tabIndex;
            g.setColor(selected?0x3a2a10:0x141a38);g.fillArc(2,tabY,26,26,0,360);g.setColor(selected?0xffd060:0x6a7ab0);g.drawArc(2,tabY,25,25,0,360);if(selected){g.drawArc(3,tabY+1,23,23,0,360);}
            int iconY=tabY+13;g.setColor(selected?0xffe8a0:0xb0c0e0);
            if(i==0){g.fillTriangle(15,iconY-7,9,iconY+5,21,iconY+5);g.setColor(0x141a38);g.fillTriangle(15,iconY+7,9,iconY-5,21,iconY-5);g.setColor(selected?0xffe8a0:0xb0c0e0);g.drawLine(9,iconY-5,21,iconY-5);}
            else if(i==1){g.fillRect(8,iconY-6,14,12);g.setColor(selected?0x3a2a10:0x141a38);g.fillRect(10,iconY-2,10,6);g.setColor(selected?0xffe8a0:0xb0c0e0);g.fillRect(11,iconY-8,2,4);g.fillRect(17,iconY-8,2,4);}
            else{g.drawLine(8,iconY-5,11,iconY-5);g.drawLine(11,iconY-5,13,iconY+3);g.drawLine(13,iconY+3,21,iconY+3);g.drawLine(12,iconY-2,22,iconY-2);g.drawLine(22,iconY-2,21,iconY+3);g.fillArc(13,iconY+5,3,3,0,360);g.fillArc(19,iconY+5,3,3,0,360);}
            // Tab 0's badge only shows 1 or nothing. The daily tab shows its claimable count,
            // capped at 9 when drawn. The third tab has no badge.
            int badgeCount=i==0?(hasClaimable()?1:0):i==1?DailyCheckIn.countClaimable():0;
            if(badgeCount>0){g.setColor(0xd02020);g.fillArc(19,tabY-2,11,11,0,360);GameCanvas.drawShadowText(g,Integer.toString(Math.min(9,badgeCount)),24,tabY-1,Graphics.HCENTER|Graphics.TOP,0xffffff);}
            if(selected){g.setColor(0xe03030);g.drawRect(0,tabY-3,31,31);}
        }
        if(tabIndex==0){drawRewardList(g,contentTop);Dialog.drawFooter(g,canClaim(selectedIndex)?"Nhận":"1/3: mục","Quay lại");}
        else{DailyCheckIn.paintList(g,contentTop);}
        // The popup is drawn last so it covers the tabs and list beneath it.
        if(popupOpen)drawPickPopup(g);
    }

    private static void drawPickPopup(Graphics g){
        int sw=GameCanvas.screenWidth,sh=GameCanvas.screenHeight;Dialog.drawFadeOverlay(g,160);
        // At least three columns. For example, a 240-pixel portrait screen gives (240 - 16) / 44 =
        // 5 columns, a 228-pixel panel, and popupX = 6.
        pickCellWidth=GameCanvas.landscape?46:44;pickColumns=Math.max(3,(sw-16)/pickCellWidth);
        int panelW=pickColumns*pickCellWidth+8;popupX=(sw-panelW)/2;popupY=4;
        int panelH=sh-8-GameCanvas.smallLineHeight-2;GameCanvas.drawPanel(g,popupX,popupY,panelW,panelH,0x0e1630);
        GameCanvas.setCurrentFont(GameCanvas.mediumFont);GameCanvas.drawShadowText(g,pickType==1?"CHỌN 1 TƯỚNG":"CHỌN 1 TRANG PHỤC",popupX+panelW/2,popupY+3,Graphics.HCENTER|Graphics.TOP,0xffd870);
        GameCanvas.setCurrentFont(GameCanvas.smallFont);
        // Each cell is a 32-pixel icon plus one text line and 4 pixels of padding. Two small lines
        // are held back at the bottom for the detail text and the key hint.
        int gridTop=popupY+GameCanvas.mediumLineHeight+6;int cellH=32+GameCanvas.smallLineHeight+4;pickVisibleRows=Math.max(1,(popupY+panelH-gridTop-(GameCanvas.smallLineHeight<<1)-6)/cellH);
        // Scrolls by whole rows so the cursor's row is always inside the visible window, whether
        // the cursor moved up past the top or down past the bottom.
        int curRow=pickCursor/pickColumns;if(curRow<pickScrollOffset)pickScrollOffset=curRow;if(curRow>=pickScrollOffset+pickVisibleRows)pickScrollOffset=curRow-pickVisibleRows+1;
        for(int idx=pickScrollOffset*pickColumns;idx<pickCount&&idx<(pickScrollOffset+pickVisibleRows)*pickColumns;idx++){
            int cellX=popupX+4+idx%pickColumns*pickCellWidth,cellY=gridTop+(idx/pickColumns-pickScrollOffset)*cellH;
            // Decodes the packing built in activateSelected. For example, entry 83 is hero 10,
            // level 3; hero entries carry no level and draw as level 0.
            int entry=pickList[idx];int heroType=pickType==1?entry:entry/8,skinLevel=pickType==1?0:entry%8;
            HeroSkins.drawIcon(g,heroType,skinLevel,cellX+(pickCellWidth-32)/2,cellY,32);if(skinLevel>0)HeroSkins.drawLabel(g,heroType,skinLevel,cellX+(pickCellWidth-32)/2,cellY);
            g.setClip(cellX,cellY,pickCellWidth,cellH);GameCanvas.drawShadowText(g,GameCanvas.truncateText(pickType==1?GameData.heroNames[heroType]:HeroSkins.skinName(heroType,skinLevel),pickCellWidth-2),cellX+pickCellWidth/2,cellY+33,Graphics.HCENTER|Graphics.TOP,idx==pickCursor?0xffffff:0xb0b8d0);g.setClip(0,0,sw,sh);
            if(idx==pickCursor)GameCanvas.drawSelectionGlow(g,cellX+(pickCellWidth-32)/2,cellY,32,32);
        }
        // pickList[pickCursor] is read only when the list is non-empty. Otherwise a no-choices
        // message is drawn instead.
        if(pickCount>0){
            int selectedEntry=pickList[pickCursor];int selectedHero=pickType==1?selectedEntry:selectedEntry/8,selectedSkin=pickType==1?0:selectedEntry%8;
            GameCanvas.drawShadowText(g,GameCanvas.truncateText(pickType==1?GameData.heroNames[selectedHero]+" • "+GameData.roleNames[GameData.heroRoles[selectedHero]]:HeroSkins.describeSkin(selectedHero,selectedSkin)+" • "+GameData.rankNames[HeroSkins.getSkinRank(selectedHero,selectedSkin)]+" • +"+HeroSkins.getSkinBonus(selectedHero,selectedSkin)+"% KN",panelW-10),popupX+panelW/2,popupY+panelH-(GameCanvas.smallLineHeight<<1)-4,Graphics.HCENTER|Graphics.TOP,0xa0e0ff);
            GameCanvas.drawShadowText(g,"5: nhận • phím phải: đóng",popupX+panelW/2,popupY+panelH-GameCanvas.smallLineHeight-3,Graphics.HCENTER|Graphics.TOP,0x8090b0);
        }else{GameCanvas.drawShadowText(g,"Không có lựa chọn nào",popupX+panelW/2,gridTop+20,Graphics.HCENTER|Graphics.TOP,0xff9090);}
    }

    static void handleKey(int keyCode,int digit){
        if(popupOpen){
            // Key 7 or digit 9 closes the popup without choosing anything.
            if(keyCode==7||digit==9){popupOpen=false;SoundManager.playSound(0);return;}
            // Keys 3 and 4 step one cell; keys 1 and 2 step a whole row. A move past an edge falls
            // through to the final return, so no sound plays when the cursor cannot move.
            if(keyCode==3&&pickCursor>0)pickCursor--;
            else if(keyCode==4&&pickCursor<pickCount-1)pickCursor++;
            else if(keyCode==1&&pickCursor>=pickColumns)pickCursor-=pickColumns;
            else if(keyCode==2&&pickCursor+pickColumns<pickCount)pickCursor+=pickColumns;
            else if((keyCode==5||keyCode==6)&&pickCount>0){confirmPick();return;}
            else return;
            SoundManager.playSound(0);return;
        }
        // Outside the popup, key 7 leaves the screen instead of closing anything.
        if(keyCode==7){SoundManager.playSound(0);Dialog.goBack();return;}
        // Digits 1 and 3 cycle the three tabs with wraparound. Adding 3 keeps the value
        // non-negative before the modulo. Switching tabs resets the list scroll.
        if(digit==1||digit==3){tabIndex=(tabIndex+3+(digit==3?1:-1))%3;listSelection=0;listScroll=0;SoundManager.playSound(0);return;}
        // Every key other than back and tab switching belongs to DailyCheckIn when tab 0 is not
        // shown.
        if(tabIndex!=0){DailyCheckIn.moveSelection(keyCode);return;}
        // Moves through the six rewards with wraparound. Adding 6 before subtracting 1 keeps row 0
        // going up to row 5.
        if(keyCode==1)selectedIndex=(selectedIndex+6-1)%6;else if(keyCode==2)selectedIndex=(selectedIndex+1)%6;else if(keyCode==5||keyCode==6){activateSelected();return;}else return;
        SoundManager.playSound(0);
    }

    static void handlePointer(int px,int py){
        if(popupOpen){
            // Recomputes the same grid geometry as drawPickPopup, using the column count and
            // scroll offset saved by the last draw.
            int gridTop=popupY+GameCanvas.mediumLineHeight+6;int cellH=32+GameCanvas.smallLineHeight+4;
            for(int idx=pickScrollOffset*pickColumns;idx<pickCount&&idx<(pickScrollOffset+pickVisibleRows)*pickColumns;idx++){
                if(GameCanvas.isInside(px,py,popupX+4+idx%pickColumns*pickCellWidth,gridTop+(idx/pickColumns-pickScrollOffset)*cellH,pickCellWidth,cellH)){
                    // The first tap on a cell moves the cursor; a second tap on the same cell
                    // confirms it.
                    if(pickCursor==idx)confirmPick();else{pickCursor=idx;SoundManager.playSound(0);}
                    return;}}
            // A tap in the bottom strip outside any cell closes the popup. A tap anywhere else is
            // ignored.
            if(py>GameCanvas.screenHeight-GameCanvas.smallLineHeight-4)popupOpen=false;
            return;}
        // The footer strip is split: the right half goes back, and the left half claims on
        // whichever tab is shown.
        if(py>GameCanvas.screenHeight-GameCanvas.smallLineHeight-4){if(px>GameCanvas.screenWidth/2)Dialog.goBack();else if(tabIndex==0)activateSelected();else DailyCheckIn.claimSelected();return;}
        for(int i=0;i<3;i++){if(GameCanvas.isInside(px,py,2,tabListY+i*40,30,36)){tabIndex=i;listSelection=0;listScroll=0;SoundManager.playSound(0);return;}}
        if(tabIndex!=0){DailyCheckIn.handlePointer(px,py);return;}
        if(GameCanvas.isInside(px,py,claimButtonX,claimButtonY,claimButtonWidth,claimButtonHeight)){activateSelected();return;}
        for(int i=0;i<6;i++){if(GameCanvas.isInside(px,py,panelX,panelY+i*rowHeight,panelWidth,rowHeight)){if(selectedIndex==i)activateSelected();else{selectedIndex=i;SoundManager.playSound(0);}return;}}
    }

    /**
     * Single entry point for claiming from keys, the button or a second tap on a row. Reward 0 is
     * handled by Dialog; the others are checked here before anything opens.
     */
    private static void activateSelected(){
        int idx=selectedIndex;
        if(idx==0){Dialog.claimDailyReward();return;}
        if(isClaimed(idx)){GameCanvas.showToast("Đã nhận quà sự kiện này");return;}
        if(!canClaim(idx)){GameCanvas.showToast("Chưa đủ điều kiện: "+getProgress(idx)+"/"+getTarget(idx));return;}
        // The lucky box needs no choice, so it asks for confirmation as dialog 54 and is granted
        // in onDialogResult.
        if(idx==4){GameCanvas.showYesNoDialog(54,"Mở Hộp May Mắn?");return;}
        // Resets the cursor and scroll each time, so a reopened popup starts at its first cell.
        pickCount=0;pickType=idx;pickCursor=0;pickScrollOffset=0;
        // The candidates are the heroes 0 to 49 that are not yet unlocked.
        if(idx==1){for(int i=0;i<50;i++)if(!GameProgress.isUnlocked(i))pickList[pickCount++]=i;}
        else{int lo=idx==2?0:idx==3?2:4,hi=idx==2?1:idx==3?3:5;
            // skin entries pack hero index and skin level as (hero << 3) + level
            for(int h=0;h<50;h++)if(GameProgress.isUnlocked(h))for(int l=1;l<HeroSkins.maxLevels[h];l++){int rank;if((rank=HeroSkins.getSkinRank(h,l))>=lo&&rank<=hi&&!GameProgress.ownsSkin(h,l))pickList[pickCount++]=(h<<3)+l;}}
        // With no candidates the reward stays unclaimed and no popup opens, so the player can
        // return after the list changes.
        if(pickCount==0){GameCanvas.showMessageDialog(0,idx==1?"Bạn đã có đủ tướng!":"Không còn trang phục phù hợp cho các tướng bạn đang có. Hãy mua thêm tướng rồi quay lại.");return;}
        popupOpen=true;SoundManager.playSound(0);
    }

    /**
     * Only asks for confirmation: 51 for a hero, 52 for a skin. The grant waits for onDialogResult
     * with the same entry under the cursor.
     */
    private static void confirmPick(){
        int pickedEntry=pickList[pickCursor];
        if(pickType==1)GameCanvas.showYesNoDialog(51,"Nhận tướng "+GameData.heroNames[pickedEntry]+" miễn phí?");
        else GameCanvas.showYesNoDialog(52,"Nhận trang phục "+HeroSkins.describeSkin(pickedEntry/8,pickedEntry%8)+" (bậc "+GameData.rankNames[HeroSkins.getSkinRank(pickedEntry/8,pickedEntry%8)]+")?");
    }

    static void onDialogResult(int action){
        if(action==51||action==52){
            // Ignores a stale result after the popup has closed or with nothing to pick, then
            // rereads the entry under the cursor.
            if(!popupOpen||pickCount==0)return;int pickedEntry=pickList[pickCursor];
            if(action==51){GameProgress.unlockFlags|=(1L<<pickedEntry);GameCanvas.showMessageDialog(0,"Đã nhận "+GameData.heroNames[pickedEntry]+"!");}
            else{int heroType=pickedEntry/8,skinLevel=pickedEntry%8;GameProgress.ownedSkins[heroType]|=(byte)(1<<skinLevel);GameProgress.equippedSkins[heroType]=(byte)skinLevel;Dialog.pendingTarget=-1;GameCanvas.showMessageDialog(0,"Đã nhận và trang bị "+HeroSkins.describeSkin(heroType,skinLevel)+"!");}
            // Marks the reward claimed through its own bit (pickType 5 sets 16), saves, then
            // closes the popup.
            GameProgress.claimedEvents|=(1<<(pickType-1));GameProgress.saveGame();SoundManager.playSound(5);popupOpen=false;
        }else if(action==54){
            // Re-checked because the dialog answer comes later and must not grant the box twice.
            if(isClaimed(4)||!canClaim(4))return;
            int unownedCount=0;for(int h=0;h<50;h++)if(!GameProgress.isUnlocked(h))unownedCount++;
            int heroType;
            // Picks the k-th unowned hero uniformly. k counts down only on unowned heroes, so
            // heroType is always set when unownedCount > 0.
            if(unownedCount>0){int k=GameCanvas.randomInt(unownedCount);heroType=-1;for(int i=0;i<50;i++)if(!GameProgress.isUnlocked(i)&&k--==0){heroType=i;break;}GameProgress.unlockFlags|=(1L<<heroType);}
            else heroType=GameCanvas.randomInt(50);
            // The 1 + offset keeps level 0 out of the roll, matching the popup lists. OR-ing the
            // owned bit leaves an already owned skin unchanged.
            int skinLevel=1+GameCanvas.randomInt(HeroSkins.maxLevels[heroType]-1);GameProgress.ownedSkins[heroType]|=(byte)(1<<skinLevel);GameProgress.equippedSkins[heroType]=(byte)skinLevel;Dialog.pendingTarget=-1;
            // 8 is bit 3, the claim bit of reward 4 under isClaimed's i - 1 rule.
            GameProgress.claimedEvents|=8;GameProgress.saveGame();SoundManager.playSound(5);
            GameCanvas.showMessageDialog(0,"Hộp May Mắn: "+(unownedCount>0?"tướng "+GameData.heroNames[heroType]+" + ":"")+"trang phục "+HeroSkins.describeSkin(heroType,skinLevel)+" (bậc "+GameData.rankNames[HeroSkins.getSkinRank(heroType,skinLevel)]+")!");
        }
    }
}
