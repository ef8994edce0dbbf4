/*
 * Holds one entry of a directory tree: its id, its parent's id, a name returned by toString, a
 * directory flag, ten string slots of extra data and one attached object. Nodes compare equal and
 * hash by id alone.
 */
package de.valdafen.izc.tools.IOtools;

import java.util.ArrayList;
import java.util.Objects;

public class DirectoryTreeNode {
        private String parentNodeID;
        private String nodeID;
        private String Name;
        private boolean isDirectory;
        /**
         * Always ten entries, each starting as the empty string, so indexes 0 to 9 can be read or
         * set.
         */
        private ArrayList<String> additionalData;
        /**
         * The node only stores and returns this object.
         */
        private Object attachedObject;

        public DirectoryTreeNode(String lnodeID, String parentnodeID, String Name, boolean isDirectory) {
                this(lnodeID,parentnodeID,Name,isDirectory,false);
        }

        /**
         * With autopopulateID the given id is replaced by this node's identity hash as a string.
         */
        public DirectoryTreeNode(String lnodeID, String parentnodeID, String Name, boolean isDirectory, boolean autopopulateID) {
                parentNodeID = parentnodeID;
                nodeID = lnodeID;
                if (autopopulateID) {
                        nodeID = System.identityHashCode(this) + "";
                }
                this.Name = Name;
                this.isDirectory = isDirectory;
                additionalData = new ArrayList<>();
                for(int i=0;i<10;i++) additionalData.add("");
        }

        public String getParentID() {
                return parentNodeID;
        }

        public String getNodeID() {
                return nodeID;
        }

        public boolean isDirectory() {
                return isDirectory;
        }

        @Override
        public String toString() {
                return Name;
        }

        // a node read again from its store is the same node, so a tree shown keeps finding it
        @Override
        public boolean equals(Object o) {
                return o instanceof DirectoryTreeNode && Objects.equals(nodeID, ((DirectoryTreeNode) o).nodeID);
        }

        @Override
        public int hashCode() {
                return Objects.hashCode(nodeID);
        }
        /**
         * Replaces slot idx; an index outside 0 to 9 throws IndexOutOfBoundsException from the
         * list.
         */
        public void addAdditionalData(int idx, String cnt){
                additionalData.set(idx,cnt);
        }

        public String getAdditionalData(int idx){
                return additionalData.get(idx);
        }

        public Object getAttachedObject() {
                return attachedObject;
        }

        public void setAttachedObject(Object attachedObject) {
                this.attachedObject = attachedObject;
        }

}
