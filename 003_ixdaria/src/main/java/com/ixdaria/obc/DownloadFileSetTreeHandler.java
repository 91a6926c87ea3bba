/*
 * Turns the downloaded XML file list into RestoreFile2 sets and adds them to the owning
 * DownloadFileSetTree. startElement reads each F or D element's attributes into a RestoreFile,
 * wraps it in an UndoEntry and pushes it on a stack; endElement pops the entry and passes it to
 * addEntry, which builds or extends currentSet and calls addNode only for the outermost element.
 * Top-level sets whose type is "T" and that are not link types are queued; before each later
 * top-level entry, and at the end of ROOT, flushUntil adds unchecked clones of queued directories
 * that do not contain that entry. ERROR elements are logged, and link entries also leave a copy in
 * the owner's nodes list.
 */
package com.ixdaria.obc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps state across SAX callbacks, so one instance serves a single parse; parse creates a new one
 * each time.
 */
class DownloadFileSetTreeHandler
extends DefaultHandler {
  // entries of the F and D elements still open
  StateStack stack=new StateStack(this, null);
  /**
   * parse passes the same DownloadFileSetTree as both tree and owner; addNode is called through
   * tree and every other method through owner.
   */
  private DownloadFileSetTree tree;
  /**
   * The set being built; addEntry replaces or extends it, and endElement reads it to link nested
   * sets.
   */
  private RestoreFile2 currentSet;
  /**
   * An empty string means the next entry of a type other than T starts a new set. ERROR, F and T
   * entries reset it.
   */
  private String currentDir="";
  private int elementCount=0;
  /**
   * FIFO of top-level directory sets waiting for flushUntil to decide when to add their unchecked
   * clones.
   */
  private ObjectQueue queue=new LinkedObjectQueue();
  /**
   * The set built by the last nested pop, held until the next pop hands it to setParent.
   */
  RestoreFile2 pendingSet=null;
  private final DownloadFileSetTree owner;

  public DownloadFileSetTreeHandler(DownloadFileSetTree owner,DownloadFileSetTree tree) {
    super();
    this.owner=owner;
    this.tree=tree;
  }

  public void startElement(String nsURI,String localName,String qName,Attributes atts) throws SAXException {
    // This check sits outside the try, so its RuntimeException is not wrapped into the
    // SAXException below.
    if(RestoreFilesCmd.isEnabled())throw new RuntimeException(owner.getInterruptedMsg());

    try {

      // The count is incremented after it is tested, so commit runs on the 1st element, then the
      // 1025th, the 2049th and so on.
      if((elementCount++&0x3ff)==0){
        owner.commit();
      }

      String ln=localName;
      // SAXParserFactory is not namespace-aware by default, so localName is usually empty and the
      // qualified name is used instead.
      if("".equals(ln))ln=qName;
      if("ERROR".equals(ln)){
        // An ERROR element's N and R attributes are formatted into one logged error. currentDir is
        // cleared so that the next entry does not extend the set that was being built.
        if(atts==null)return;
        String f="",r="";
        int len=atts.getLength();
        for(int i=0;i<len;i++){
          String attName=atts.getQName(i);
          if("N".equals(attName))f=atts.getValue(i);
          else if("R".equals(attName))r=atts.getValue(i);
        }
        String f2=DownloadFileSetTree.getRes().getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", f, r);
        f2=DownloadFileSetTree.getRes().getMessage("COMMON_ERROR", f2);
        owner.task.eventSink.logError(f2);
        currentDir="";
        return;
      }

      if("ROOT".equals(ln))return;

      if("F".equals(ln)||"D".equals(ln)) {
        String name="";
        int len2=atts.getLength();
        for(int i=0;i<len2;i++){
          String attName=atts.getQName(i);
          if("N".equals(attName)) {
            name=atts.getValue(i);
            break;
          }
        }
        // readAttributes runs before the push, so its isChild flag reflects only the elements
        // already open.
        stack.push(readAttributes(atts));

        return;
      }

    } catch(Throwable e) {
      // Any failure, including a NumberFormatException from readAttributes, reaches the parser as
      // a SAXException with the original as its cause.
      SAXException e2=new SAXException("[DownloadFileSetTree.DownloadFileSetTreeHandler.startElement] Unknown Throwable");
      e2.initCause(e);
      throw e2;
    }
  }

  public void endElement(String nsURI,String localName,String qName) throws SAXException {
    try {
    	// lets the IOException handler below compile
    	if (false) {
    		throw (IOException) null;
    	}
    	// At the end of ROOT every directory still queued is added unchecked.
    	if("ROOT".equals(qName))flushUntil(null);
    	if("F".equals(qName)||"D".equals(qName)) {
    		// Worked case <D><F/></D>: when F ends, the stack still holds D, so last is false; F's
    		// set is built but not added to the tree and becomes pendingSet. When D ends, the
    		// stack is empty, so D's set is added and then setParent is called on it with F's set,
    		// which clears pendingSet.
    		UndoEntry undo=stack.pop();
    		if(undo!=null) {
    			boolean last=stack.isEmpty();
    			// The popped entry's fields fill addEntry's isChild, file, link-target and
    			// merge-delta slots, and last decides whether the set goes into the tree.
    			addEntry(undo.selected,undo.file,undo.checked,undo.complete,last);
    			if(pendingSet!=null) {
    				currentSet.setParent(pendingSet);
    				pendingSet=null;
    			}
    			if(!last) {
    				pendingSet=currentSet;
    			}
    		}
    	}
	} catch (IOException e) {
		SAXException e2=new SAXException("[DownloadFileSetTree.DownloadFileSetTreeHandler.endElement] Unknown IOException");
	      e2.initCause(e);
	      throw e2;
	}
  }

  private UndoEntry readAttributes(Attributes atts) throws UnsupportedEncodingException {
    String m="";
    String c="";
    String dJob="";
    String size="";
    String t="";
    String checksum="";
    String dt="";
    String ofs="";
    boolean encrypted=false;

    String sharePoint="";
    String fullCrypto="";
    long fullBackupFileSize=0L;

    String mailId = "";
    String mailFrom = "";
    String mailTo = "";
    String mailSubject = "";
    String mailReceivedDate = "";
    String mailSentDate = "";
    String filePermission = "";
    String extType = "";

    long aosize = 0;

    boolean encryptCanPath = false;


    //SymLink
    String ft = "";
    String fstarpath="";
    String fstarcanonpath="";
    String objecttype="";
    String hasMTDelta="";
    String canpath="";
    String hashedPath="";
    String hashedName="";
    String displayName="";
    boolean symlinkTarPathEnc = false;
    boolean symlinkTarCanonicalPathEnc=false;
    long chksum=0;
    // Attributes with other names are ignored. Values read into E, D and FT are read but not kept.
    int len=atts.getLength();
    for(int i=0;i<len;i++){
      String attName=atts.getQName(i);
      if("N".equals(attName))m=atts.getValue(i);
      else if("ENCRYPT".equals(attName)){
        encrypted="Y".equals(atts.getValue(i));
      }
      else if("ENCRYPT_CN".equals(attName)){
    	  encryptCanPath="Y".equals(atts.getValue(i));
      }
      else if("E".equals(attName))atts.getValue(i);
      else if("J".equals(attName))c=atts.getValue(i);
      else if("S".equals(attName))size=atts.getValue(i);
      else if("T".equals(attName))t=atts.getValue(i);
      else if("C".equals(attName))checksum=atts.getValue(i);
      else if("Y".equals(attName))dt=atts.getValue(i);
      else if("O".equals(attName))ofs=atts.getValue(i);
      else if("D".equals(attName))"Y".equals(atts.getValue(i));
      else if("B".equals(attName)){
        sharePoint=atts.getValue(i);
      }
      else if("R".equals(attName)) {
        fullCrypto=atts.getValue(i);
      }
      else if("Z".equals(attName)) {
        String attVal = atts.getValue(i);
        // An empty or missing Z gives 0; any other value must parse as a long, or the exception
        // reaches startElement's handler.
        fullBackupFileSize = (attVal != null && !"".equals(attVal)) ? Long.parseLong(attVal) : 0L;
      }
      else if("FT".equals(attName)){
        atts.getValue(i);
      }
      else if("DJOB".equals(attName)) {
        dJob=atts.getValue(i);
      }
      else if("MID".equals(attName)) {
        String attVal = atts.getValue(i);
        // For these mail and permission fields, a missing value, an empty value or the literal
        // text "null" all become an empty string; for AOSIZE and CHKSUM they become 0.
        mailId = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? "" : atts.getValue(i);
      }
      else if("MFROM".equals(attName)){
        String attVal = atts.getValue(i);
        mailFrom = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? "" : atts.getValue(i);
      }
      else if("MTO".equals(attName)){
        String attVal = atts.getValue(i);
        mailTo = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? "" : atts.getValue(i);
      }
      else if("MSUB".equals(attName)){
        String attVal = atts.getValue(i);
        mailSubject = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? "" : atts.getValue(i);
      }
      else if("MRDATE".equals(attName)){
        String attVal = atts.getValue(i);
        mailReceivedDate = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? "" : atts.getValue(i);
      }
      else if("MSDATE".equals(attName)){
        String attVal = atts.getValue(i);
        mailSentDate = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? "" : atts.getValue(i);
      }
      else if("FPMIT".equals(attName)){
        String attVal = atts.getValue(i);
        filePermission = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? "" : atts.getValue(i);
      }
      else if("ETYPE".equals(attName)){
        String attVal = atts.getValue(i);
        extType = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? "" : atts.getValue(i);
      }
      else if("AOSIZE".equals(attName)){
        String attVal = atts.getValue(i);
        aosize = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? 0L : Long.parseLong(attVal);
      }
      else if("FILE_SYSTEM_OBJECT_TYPE".equals(attName)){
    	  objecttype = atts.getValue(i);
      }
      else if("FILE_SYSTEM_OBJECT_TARGET_PATH".equals(attName)){
        fstarpath = atts.getValue(i);
      }
      else if("FILE_SYSTEM_OBJECT_TARGET_TYPE".equals(attName)){
    	  ft = atts.getValue(i);
      }
      else if("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH".equals(attName)){
    	  fstarcanonpath = atts.getValue(i);
      }
      else if("MERGE_DELTA".equals(attName)) {
        hasMTDelta=atts.getValue(i);
        // Any MERGE_DELTA value other than exactly "Y" becomes "N".
        hasMTDelta = "Y".equals(hasMTDelta)?"Y":"N";
      }
      else if("CN".equals(attName)){
        canpath = atts.getValue(i);
      }
      else if("HP".equals(attName)) {
    	  hashedPath=atts.getValue(i);
      }
      else if("HM".equals(attName)) {
    	  hashedName=atts.getValue(i);
      }
      else if("EDN".equals(attName)){
        String attVal = atts.getValue(i);
        // EDN is always decoded, with no flag to turn decoding off.
        displayName = new String(AniUtilBase.decode(attVal), "UTF8");
      }
      else if("ESLTAR".equals(attName)){
        symlinkTarPathEnc = "Y".equals(atts.getValue(i));
      }
      else if("ESLTARC".equals(attName))
      {
      	symlinkTarCanonicalPathEnc = "Y".equals(atts.getValue(i));
      }
      else if("CHKSUM".equals(attName)){
        String attVal = atts.getValue(i);
        chksum = ("null".equals(attVal) || null == attVal || "".equals(attVal)) ? 0L : Long.parseLong(attVal);
      }
    }

    // Decoding happens after the loop, so an ENCRYPT flag is applied whether it comes before or
    // after the N attribute.
    if(encrypted){
      m=new String(AniUtilBase.decode(m),"UTF8");
    }
    
    if(encryptCanPath){
    	canpath=new String(AniUtilBase.decode(canpath),"UTF8");
    }

    if(symlinkTarPathEnc){
      fstarpath = new String(AniUtilBase.decode(fstarpath),"UTF8");
    }
    
    if(symlinkTarCanonicalPathEnc)
    {
    	fstarcanonpath = new String(AniUtilBase.decode(fstarcanonpath),"UTF8");
    }

    // Missing O and S give 0; for example, S="2048" with no O gives size2 2048 and offset 0.
    long u=("".equals(ofs))?0:Long.parseLong(ofs);
    long size2 = ("".equals(size)) ? 0 : Long.parseLong(size);

    RestoreFile file=new RestoreFile(dt, dJob, m, t, chksum, checksum,true, "", size2, u, c, 0, 0, sharePoint,
    mailId, mailFrom, mailTo, mailSubject, mailReceivedDate, mailSentDate, filePermission, extType,
    Long.toString(aosize),"", System.currentTimeMillis(), 0L, -1L, false, -1L, displayName);

    // When FILE_SYSTEM_OBJECT_TYPE is missing or empty, the type falls back to 0 for a directory
    // and to 2 for anything else; a value given in the attribute is used as it stands.
    byte fsobjectType = (objecttype != null && !"".equals(objecttype)) ? Byte.parseByte(objecttype) : -1;
    if (fsobjectType == -1)
    {
    	if (file.isDir())
    	{
    		fsobjectType = 0;
    	}
    	else
    	{
    		fsobjectType = 2;
    	}
    }
    
    // With no FILE_SYSTEM_OBJECT_TARGET_TYPE, ft stays empty and the target type becomes 1.
    byte fstartype = (fstarpath != null && !"".equals(ft)) ? Byte.parseByte(ft) : 1;

    file.setFileSystemObjectType(fsobjectType);
    
    // Only these five codes make an entry get a copy in the owner's nodes list.
    boolean hasLinkTarget=(17 == fsobjectType
					|| 18 == fsobjectType
					|| 16 == fsobjectType
					|| 33 == fsobjectType
					|| 50 == fsobjectType);
    
    if(!owner.hasLinks() && hasLinkTarget)
    {
    	owner.setHasLinks(true);
    }

    file.setFileSystemObjectTargetPath(fstarpath);
    file.setFileSystemObjectTargetCanonicalPath(fstarcanonpath);
    file.setFileSystemObjectTargetType(fstartype);
    file.setCanonicalPath(canpath);
    file.setFullBackupFileSize(fullBackupFileSize);
    file.setFullCrypto(fullCrypto);
    file.setHashedName(hashedName);
    file.setHashedPath(hashedPath);
    
    // True when this element is nested inside another F or D element that is still open.
    boolean isChild=!stack.isEmpty();
    return new UndoEntry(this,isChild,file,hasLinkTarget,"Y".equals(hasMTDelta));
  }
  
  /**
   * For a link target, a clone whose full path and canonical path both become the target's
   * canonical path is added to owner.nodes, unless an equal copy is already there. The entry is
   * then passed field by field to the main addEntry.
   */
  private void addEntry(boolean isChild,RestoreFile restoreFile,boolean hasLinkTarget,boolean hasMTDelta,boolean addToTree) {
    if(hasLinkTarget)
    {
      RestoreFile file_mpl = ((RestoreFile)restoreFile.clone());
      file_mpl.setFullPath(restoreFile.getFileSystemObjectTargetCanonicalPath());
      file_mpl.setCanonicalPath(restoreFile.getFileSystemObjectTargetCanonicalPath());

      // skip duplicates
      boolean toAdd=true;
      // Duplicates are found by equals with a linear scan, so the cost grows with the number of
      // link copies already stored.
      for (Iterator it = owner.nodes.iterator(); it.hasNext();)
      {
        RestoreFile node = (RestoreFile)it.next();
        if(node.equals(file_mpl))
        {
          toAdd=false;
          break;
        }
      }
      synchronized ( owner.nodes )
      {
        if(toAdd)
        {
          owner.nodes.add(file_mpl);
        }
      }
    }

    RestoreFile file=restoreFile;
    addEntry(isChild,restoreFile,file.getFullPath(),file.getLastModified(),
            file.getExMailId(),file.getExMailFrom(),file.getExMailTo(),file.getExMailSubject(),
            file.getExMailRecievedDate(),file.getExMailSentDate(),file.getFilePermission(),file.getExtType(),
            file.getActualOrgFileSizeLong(),file.getType(),file.getBackupJob(),
            file.getFileSystemObjectType(), file.getFileSystemObjectTargetPath(),file.getFileSystemObjectTargetCanonicalPath(), file.getFileSystemObjectTargetType(),
            hasMTDelta,file.getCanonicalPath(),addToTree,file.getDisplayName());
  }
  
  /**
   * Also accepts 34 and 49, which do not set hasLinkTarget; it is used only to keep link-type sets
   * out of the flush queue.
   */
  private boolean isLinkType(byte fsobjectType)
  {
	     return (18 == fsobjectType
			|| 17 == fsobjectType
			|| 16 == fsobjectType
			|| 33 == fsobjectType
			|| 34 == fsobjectType
			|| 50 == fsobjectType
			|| 49 == fsobjectType);
  }

  private void addEntry(boolean isChild,RestoreFile restoreFile,String m,String c,String mailId,String mailFrom,String mailTo,String mailSubject ,
          String mailReceivedDate,String mailSentDate, String filePermission,String extType,long fileOldSize,String type,
          String backupJob, byte fsobjectType, String fspath,String fscanpath, byte fsTarCP, boolean mtdelta,String cp,
          boolean addToTree,String displayName) {

    // && binds tighter than ||, so the entry is skipped when restoreFile is null, or when a
    // restore root is set, the file is not selected and the name ends with components.xml or
    // writers.xml.
    if("Microsoft Exchange Server".equals(owner.task.backupSet.getType())){
      if ( restoreFile == null
              || (!"".equals(owner.task.restoreRoot)
                      && !owner.task.backupSet.isSelected(restoreFile))
                      && (m.endsWith("components.xml")
                              || m.endsWith("writers.xml")))
        return;
    }

    // Before a top-level entry is handled, the queued directories that do not contain it are added
    // unchecked.
    if(!isChild){
      flushUntil(m);
    }

    // A "T" entry always starts its own checked set. It is added to the tree only when it is
    // outermost, and it is queued only when it is top-level and not a link type.
    if("T".equals(type)){
      owner.setLastXmlDir(m);
      currentSet=new RestoreFile2(m, c, mailId, mailFrom, mailTo, mailSubject, mailReceivedDate, mailSentDate, filePermission, extType,
              fileOldSize, type, backupJob, fsobjectType, fspath, fscanpath, fsTarCP, mtdelta, cp,displayName);
      currentSet.setChecked(true);
      owner.log("Add Set Dir ="+restoreFile.getFullPath());
      currentSet.addFile(restoreFile);
      if(addToTree){
        tree.addNode(currentSet);
      }
      if(!isChild && !isLinkType(fsobjectType)){
          queue.add(currentSet);
      }
      currentDir="";
    }else{
      owner.setLastXmlFile(m);
      // An entry of another type opens a new set only when currentDir is empty; otherwise its file
      // joins the current set. For example, two entries of another type followed by an F entry
      // give one set of three files, which is added on the F.
      if("".equals(currentDir)){
        currentSet=new RestoreFile2(m, c, mailId, mailFrom, mailTo, mailSubject, mailReceivedDate, mailSentDate, filePermission, extType,
                fileOldSize, "F", backupJob, fsobjectType, fspath, fscanpath, fsTarCP, mtdelta, cp,displayName);
        currentDir=m;
        owner.log("DownloadSet File = " + restoreFile.getFullPath()+" BackupJob ="+backupJob);
      }
      owner.log("AddSet File = "+restoreFile.getFullPath()+" Type= "+restoreFile.getType()+" BackupJob ="+backupJob);
      currentSet.addFile(restoreFile);

      if("F".equals(type)){
        if(addToTree){
          tree.addNode(currentSet);
        }
        currentDir="";
      }
    }
  }
  
  // Adds, unchecked, the queued dirs that do not contain m; null flushes all of them.
  private void flushUntil(String m) {
    // Stops at the first queued set that is m itself or an ancestor of m, and leaves every set
    // after it in the queue. With '/' as separator and "/a" queued, m="/a/b" stops the loop, while
    // m="/ab" adds "/a" and removes it from the queue.
    RestoreFile2 fs;
    while((fs=(RestoreFile2)queue.peek())!=null){
      String cp=fs.getCanonicalPath();
      String cp2=cp.endsWith(""+owner.getSeparator())?cp:cp+owner.getSeparator();
      if(m!=null && (m.equals(cp) || m.startsWith(cp2))){
        break;
      }
      // A clone is added so that the queued set keeps its own checked state and key; the clone is
      // unchecked and has its key cleared.
      RestoreFile2 fs2=(RestoreFile2)fs.clone();
      fs2.setChecked(false);
      fs2.setKey(null);
      tree.addNode(fs2);
      // The set leaves the queue only after its clone has been added.
      queue.remove();
    }
  }
}
