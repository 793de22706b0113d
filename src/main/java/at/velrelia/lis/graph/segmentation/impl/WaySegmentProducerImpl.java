/*
 * Starts a background thread that reads the street segments of a named graph through the DAO and
 * hands them to the given blocking queue. produceSegments stores the queue and graph name in
 * fields before starting the thread, so run sees them. The returned thread lets the caller join or
 * monitor the read.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.persistence.IGraphReadDao;
import at.velrelia.lis.graph.segmentation.IWaySegmentProducer;

import java.util.concurrent.BlockingQueue;

import javax.annotation.Resource;

public class WaySegmentProducerImpl<T extends IWaySegment> implements IWaySegmentProducer<T>{


    @Resource(name="jdbcWaySegmentRWDao")
    protected IGraphReadDao<T> dao;

    protected String graphName;

    protected BlockingQueue<T> queue;




    @Override
    public Thread produceSegments(BlockingQueue<T> queue, String graphName) {
        this.queue = queue;
        this.graphName = graphName;

        // The new thread executes this object's run method.
        Thread parserThread = new Thread(this);
        parserThread.setName("Street Segment Producer");
        parserThread.start();

        return parserThread;



    }

    @Override
    public void run() {
        doProduce();
    }


    private void doProduce() {

        // read from db
       dao.readStreetSegments(queue, graphName);

    }

    @Override
    public IGraphReadDao<T> getDao() {
        return dao;
    }

    @Override
    public void setDao(IGraphReadDao<T> dao) {
        this.dao = dao;
    }

}
